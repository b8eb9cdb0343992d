// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

/**
 * The signed-in user and the marketplace the user buys in.
 */
public final class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
