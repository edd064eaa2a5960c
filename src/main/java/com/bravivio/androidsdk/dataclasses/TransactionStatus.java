package com.bravivio.androidsdk.dataclasses;

/**
 * Gson fills this from a 200 transaction-status body.
 */
public class TransactionStatus {
    public String transactionId;
    public String status;
    public String message;
}
