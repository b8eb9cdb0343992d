// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * Answers getProductData with the products on sale, keyed by sku.
 */
public final class ProductDataResponse {
    /**
     * Unlike Amazon IAP, this status lacks NOT_SUPPORTED.
     */
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
