// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Identifies one request and the response that answers it.
 */
public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
