/*
 * Holds the transaction id that Gson parses from the create-transaction reply, and formats it for
 * logging.
 */
package com.bravivio.androidsdk.dataclasses;

public class CreateTransactionResult {
    public String transactionId;

    public String debugString() {
        return "CreateTransactionResult{" +
                "transactionId='" + transactionId + '\'' +
                '}';
    }
}
