// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal.b;

import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.internal.util.e;
import com.amazon.venezia.command.SuccessResult;

import java.util.HashMap;

/**
 * A command sent to the store on behalf of a request.
 */
public abstract class i {
    private static final String TAG = i.class.getSimpleName();
    private final e_2 request;
    private final String version;

    protected i(e_2 request, String version) {
        this.request = request;
        this.version = version;
    }

    protected e_2 b() {
        return request;
    }

    /**
     * Handles the store's reply; false marks the command failed.
     */
    protected abstract boolean a(SuccessResult result);

    /**
     * Starts the command: the store answers later on the main thread, where the request is told
     * the outcome.
     */
    public void a_() {
        e.a(TAG, getClass().getName() + " " + version + " for request " + request.c());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Nobody is signed in to the stand-in store and it records no purchase, so its
                // reply carries no fields.
                if (a(new SuccessResult(new HashMap<String, Object>()))) {
                    request.b();
                } else {
                    request.a();
                }
            }
        });
    }
}
