// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

/**
 * A product on sale, with its price as the store formats it.
 */
public final class Product {
    /**
     * Only the price, while Amazon's Product also has sku and title.
     */
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
