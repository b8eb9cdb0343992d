/*
 * Handles a successful version 1.0 user-data command in the same way as c_2, except that only
 * userId is read from the result data. A FAILED response is produced only when util.d.a rejects
 * the user id. On success the id is recorded under "userId" on request.d() before the SUCCESSFUL
 * response is passed to it.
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
 * This handles a UserData version 1.0 command.
 */
public final class d extends b_2 {
    private static final String b = d.class.getSimpleName();

    public d(final e_2 request) {
        super(request, "1.0");
    }

    @Override
    protected boolean a(final SuccessResult result) {
        e.a(b, "onSuccessInternal: result = " + result);
        final Map data = result.getData();
        e.a(b, "data: " + data);
        final String userId = (String)data.get("userId");
        final e_2 request = this.b();
        // Returning false after the FAILED response tells the b_2 base that handling did not
        // succeed.
        if (com.amazon.device.iap.internal.util.d.a(userId)) {
            request.d().a(new UserDataResponseBuilder().setRequestId(request.c()).setRequestStatus(UserDataResponse.RequestStatus.FAILED).build());
            return false;
        }
        // The marketplace comes from field a, inherited from b_2, rather than from this command's
        // data.
        final UserData userData = new UserDataBuilder().setUserId(userId).setMarketplace(a).build();
        final UserDataResponse response = new UserDataResponseBuilder().setRequestId(request.c()).setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(userData).build();
        request.d().a("userId", userData.getUserId());
        request.d().a(response);
        return true;
    }
}
