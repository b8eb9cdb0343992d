/*
 * Handles a successful version 2.0 user-data command. It reads userId and marketplace from the
 * result's data map. If util.d.a rejects either value, it passes a FAILED UserDataResponse to
 * request.d(). Otherwise it builds a SUCCESSFUL response carrying both values, records the user id
 * under the "userId" key on request.d(), and then passes the response on. The boolean return tells
 * the b_2 base whether handling succeeded.
 */
package com.amazon.device.iap.internal.b.e;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.internal.util.e;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

/**
 * Retrieves a new UserDataResponse.
 */
public final class c_2 extends b_2 {
    private static final String b = c_2.class.getSimpleName();

    public c_2(final e_2 request) {
        // The version string given to b_2 separates this handler from d, which passes "1.0".
        super(request, "2.0");
    }

    @Override
    protected boolean a(final SuccessResult result) {
        e.a(b, "onResult: result = " + result);
        final Map data = result.getData();
        e.a(b, "data: " + data);
        final String userId = (String)data.get("userId");
        final String marketplace = (String)data.get("marketplace");
        final e_2 request = this.b();
        // Both fields are required. If either is rejected, the FAILED response carries only the
        // request id and nothing is recorded under "userId".
        if (com.amazon.device.iap.internal.util.d.a(userId) || com.amazon.device.iap.internal.util.d.a(marketplace)) {
            request.d().a(new UserDataResponseBuilder().setRequestId(request.c()).setRequestStatus(UserDataResponse.RequestStatus.FAILED).build());
            return false;
        }
        final UserData userData = new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build();
        final UserDataResponse response = new UserDataResponseBuilder().setRequestId(request.c()).setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(userData).build();
        // The user id is recorded before the response is passed on, in the same order d uses.
        request.d().a("userId", userData.getUserId());
        request.d().a(response);
        return true;
    }
}
