/*
 * Callbacks a billing provider fires on readiness, loaded prices and purchase changes.
 */
package com.galvalio.downloader.billing;

public interface BillingListener {
    void onReady();
    void onPricesLoaded(String[] data);
    void onPurchasesChanged();
}
