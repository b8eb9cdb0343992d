// Stand-in for the Amazon IAP SDK that answers unpaid.
package com.amazon.device.iap.model;

/**
 * Proof of one purchase; a cancelled purchase keeps its receipt.
 */
public final class Receipt {
    private final String receiptId;
    private final boolean canceled;

    public Receipt(String receiptId, boolean canceled) {
        this.receiptId = receiptId;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
