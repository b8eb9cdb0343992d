// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.b.e;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.util.e;
import com.amazon.device.iap.model.RequestId;

/**
 * getUserData: the version 2.0 command delivers the response itself, FAILED or SUCCESSFUL.
 */
public final class UserDataRequest extends e_2 {
    private static final String TAG = UserDataRequest.class.getSimpleName();

    public UserDataRequest(RequestId requestId) {
        super(requestId);
        a(new c_2(this));
    }

    @Override
    public void a() {
        e.a(TAG, "no user data for request " + c());
    }

    @Override
    public void b() {
        e.a(TAG, "user data delivered for request " + c());
    }
}
