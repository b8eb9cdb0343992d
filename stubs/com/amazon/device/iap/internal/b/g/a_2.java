// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.b.g;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i;
import com.amazon.device.iap.internal.util.e;
import com.amazon.venezia.command.SuccessResult;

import java.util.Set;

/**
 * Tells the store what became of the purchases of the given skus.
 */
public final class a_2 extends i {
    private static final String TAG = a_2.class.getSimpleName();
    private final Set<String> skus;
    private final String result;

    public a_2(e_2 request, Set<String> skus, String result) {
        super(request, "1.0");
        this.skus = skus;
        this.result = result;
    }

    @Override
    protected boolean a(SuccessResult reply) {
        e.a(TAG, "fulfillment " + result + " of " + skus + " reported: " + reply);
        return true;
    }
}
