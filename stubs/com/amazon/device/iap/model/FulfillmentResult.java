// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

/**
 * What the app did with a purchase.
 */
public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
