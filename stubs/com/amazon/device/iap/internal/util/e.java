// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.util;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public final class e {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
