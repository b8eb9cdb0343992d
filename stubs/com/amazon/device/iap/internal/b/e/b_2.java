// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.b.e;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i;

/**
 * Base of the user data commands, one subclass per reply version.
 */
public abstract class b_2 extends i {
    /**
     * Marketplace for replies that leave it out (version 1.0); null while nobody is signed in,
     * which is always so in the stand-in.
     */
    protected String a;

    protected b_2(e_2 request, String version) {
        super(request, version);
    }
}
