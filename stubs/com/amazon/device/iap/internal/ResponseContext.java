// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.internal;

import android.content.Context;
import android.os.Handler;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.util.e;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * A request's response context: keeps the values its command records and hands its response to
 * the registered listener on the main thread, as the store answers asynchronously.
 */
public final class ResponseContext {
    private static final String TAG = ResponseContext.class.getSimpleName();
    private static PurchasingListener listener;
    private static Handler mainHandler;
    private final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Replaces the listener; responses are posted to the context's main looper.
     */
    public static void register(Context context, PurchasingListener purchasingListener) {
        mainHandler = new Handler(context.getMainLooper());
        listener = purchasingListener;
    }

    public void a(String key, Object value) {
        values.put(key, value);
    }

    /**
     * With no listener registered the response is dropped.
     */
    public void a(final Object response) {
        e.a(TAG, "response: " + response + ", values: " + values);
        final PurchasingListener target = listener;
        if (target == null) {
            e.a(TAG, "no listener registered");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response instanceof UserDataResponse) {
                    target.onUserDataResponse((UserDataResponse) response);
                } else if (response instanceof ProductDataResponse) {
                    target.onProductDataResponse((ProductDataResponse) response);
                } else if (response instanceof PurchaseResponse) {
                    target.onPurchaseResponse((PurchaseResponse) response);
                } else if (response instanceof PurchaseUpdatesResponse) {
                    target.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
                }
            }
        });
    }
}
