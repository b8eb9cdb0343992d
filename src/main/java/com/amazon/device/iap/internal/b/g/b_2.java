/*
 * Reports a purchase's fulfillment result for one sku. The constructor wraps the sku in a
 * one-element set and registers an a_2 command that carries it together with the result's string
 * form. For FULFILLED or UNAVAILABLE results, b() looks up a stored receipt for the sku through
 * c.a_2. If one exists, it starts an f.b_2 command with that receipt and then calls a(sku) on the
 * same store.
 */
package com.amazon.device.iap.internal.b.g;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.i;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents a request that reports the fulfillment result of a purchase.
 */
public final class b_2 extends e_2 {
    private final FulfillmentResult b;
    private final String a;
    
    public b_2(final RequestId requestId, final String sku, final FulfillmentResult result) {
        super(requestId);
        final Set<String> sku2 = new HashSet<String>();
        sku2.add(sku);
        this.a = sku;
        this.b = result;
        this.a(new a_2(this, sku2, result.toString()));
    }
    
    @Override
    public void b() {
        // Any other result skips the receipt step, and so does a sku with no stored receipt.
        if (FulfillmentResult.FULFILLED == this.b || FulfillmentResult.UNAVAILABLE == this.b) {
            final String receipt = com.amazon.device.iap.internal.c.a_2.a().c(this.a);
            if (receipt != null) {
                ((i) new com.amazon.device.iap.internal.b.f.b_2(this, receipt)).a_();
                // Runs only after the receipt command has been started with a_().
                com.amazon.device.iap.internal.c.a_2.a().a(this.a);
            }
        }
    }
    
    @Override
    public void a() {
    }
}
