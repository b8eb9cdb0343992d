// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.util;

/**
 * String checks.
 */
public final class d {
    /**
     * True for null or an empty string.
     */
    public static boolean a(String s) {
        return s == null || s.isEmpty();
    }
}
