// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Answers getPurchaseUpdates with the receipts of the user's purchases.
 */
public final class PurchaseUpdatesResponse {
    /**
     * Unlike Amazon IAP, this status lacks NOT_SUPPORTED.
     */
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus requestStatus, List<Receipt> receipts) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
