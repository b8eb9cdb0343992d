// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.b.f;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i;
import com.amazon.device.iap.internal.util.e;
import com.amazon.venezia.command.SuccessResult;

/**
 * Sends a cached receipt to the store with a fulfilment report.
 */
public final class b_2 extends i {
    private static final String TAG = b_2.class.getSimpleName();
    private final String receipt;

    public b_2(e_2 request, String receipt) {
        super(request, "1.0");
        this.receipt = receipt;
    }

    @Override
    protected boolean a(SuccessResult reply) {
        e.a(TAG, "receipt " + receipt + " sent: " + reply);
        return true;
    }
}
