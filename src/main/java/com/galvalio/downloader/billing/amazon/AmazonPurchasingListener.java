/*
 * Turns the store's asynchronous answers into state on the shared billing provider and into
 * fulfilment notices. User data sets the provider's currency from the marketplace, and product
 * data sets its product list. Both kinds of purchase answer pass their receipts to fulfill, which
 * reports each receipt to the store and then calls the subclass hook. An answer whose status is
 * not SUCCESSFUL is only logged.
 */
package com.galvalio.downloader.billing.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.galvalio.downloader.billing.BillingProvider;

import util.log.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Feeds the store's answers to the Amazon provider; onPurchasesUpdated runs once per fulfilled
 * receipt.
 */
public abstract class AmazonPurchasingListener implements PurchasingListener {

    public abstract void onPurchasesUpdated();

    /**
     * Assumes the shared provider is the Amazon one; with another provider installed, the cast
     * throws ClassCastException.
     */
    private AmazonBillingProvider provider() {
        return (AmazonBillingProvider) BillingProvider.getInstance();
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Logger.debug("User data %s: %s", response.getRequestId(), response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            provider().setCurrency(response.getUserData().getMarketplace());
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        Logger.debug("Product data %s: %s", response.getRequestId(), response.getRequestStatus());
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            provider().setProducts(response.getProductData());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Logger.debug("Purchase %s: %s", response.getRequestId(), response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            // A single purchase yields one receipt, wrapped in a list so it takes the same path as
            // a batch of updates.
            fulfill(Collections.singletonList(response.getReceipt()));
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Logger.debug("Purchase updates %s: %s", response.getRequestId(), response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // A batch of five receipts with one cancelled sends four fulfilment notices and makes
            // four onPurchasesUpdated calls.
            fulfill(response.getReceipts());
        }
    }

    /**
     * Cancelled receipts are skipped; each other one is reported FULFILLED to the store.
     */
    private void fulfill(List<Receipt> receipts) {
        for (Receipt receipt : receipts) {
            if (!receipt.isCanceled()) {
                // The notice goes out before the hook, so the hook runs only after the receipt has
                // been reported.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                onPurchasesUpdated();
            }
        }
    }
}
