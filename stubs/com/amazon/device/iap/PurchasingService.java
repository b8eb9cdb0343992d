// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.internal.ResponseContext;
import com.amazon.device.iap.internal.b.e.UserDataRequest;
import com.amazon.device.iap.internal.util.e;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Entry point to the store. Every call returns its request id at once; the response reaches the
 * registered listener later on the main thread. Nobody is signed in, nothing is on sale and
 * nothing was bought.
 */
public final class PurchasingService {
    private static final String TAG = PurchasingService.class.getSimpleName();
    /** The stand-in is not the sandbox (App Tester) store. */
    public static final boolean IS_SANDBOX_MODE = false;

    /**
     * The last registered listener receives all responses.
     */
    public static void registerListener(Context context, PurchasingListener listener) {
        ResponseContext.register(context, listener);
    }

    /**
     * Runs the version 2.0 user data command; with nobody signed in the answer is FAILED.
     */
    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        new UserDataRequest(requestId).e();
        return requestId;
    }

    /**
     * Nothing is on sale, so the answer holds no product for any of the skus.
     */
    public static RequestId getProductData(Set<String> skus) {
        final RequestId requestId = new RequestId();
        e.a(TAG, "getProductData: " + skus + " unavailable");
        // Skus are ignored and the answer is always empty; the real store returns data for skus on
        // sale.
        new ResponseContext().a(new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, new HashMap<String, Product>()));
        return requestId;
    }

    /**
     * Nothing was bought, so the answer holds no receipts.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        e.a(TAG, "getPurchaseUpdates: reset = " + reset);
        new ResponseContext().a(new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>()));
        return requestId;
    }

    /**
     * Nothing is on sale, so every purchase FAILS without a receipt.
     */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        e.a(TAG, "purchase: " + sku + " not on sale");
        // Always FAILED; the real store shows its purchase screen.
        new ResponseContext().a(new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null));
        return requestId;
    }

    /**
     * Reports what became of a purchase; only a receipt cached for it is sent on.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        new com.amazon.device.iap.internal.b.g.b_2(new RequestId(), receiptId, result).e();
    }
}
