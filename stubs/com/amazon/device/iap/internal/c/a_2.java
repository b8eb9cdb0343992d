// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Receipts waiting to be sent with a fulfilment report, keyed by the id the app reports. The
 * stand-in store records no purchase, so nothing is ever waiting.
 */
public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Map<String, String> receipts = new HashMap<String, String>();

    public static a_2 a() {
        return INSTANCE;
    }

    /**
     * The receipt waiting for sku, or null.
     */
    public String c(String sku) {
        return receipts.get(sku);
    }

    /**
     * Drops the receipt waiting for sku.
     */
    public void a(String sku) {
        receipts.remove(sku);
    }
}
