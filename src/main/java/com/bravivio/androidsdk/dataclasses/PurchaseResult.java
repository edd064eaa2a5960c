package com.bravivio.androidsdk.dataclasses;

/**
 * The end of a purchase: success only when the transaction's status is paid.
 */
public class PurchaseResult {
    public final boolean success;
    public final String transactionId;
    public final String status;
    public final String message;

    public PurchaseResult(boolean success, String transactionId, String status, String message) {
        this.success = success;
        this.transactionId = transactionId;
        this.status = status;
        this.message = message;
    }
}
