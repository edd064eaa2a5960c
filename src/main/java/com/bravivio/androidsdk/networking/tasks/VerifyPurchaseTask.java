/*
 * Queries the transaction-status endpoint with a GET carrying the transaction id. Through
 * JGGTaskBase, a 200 reply is parsed into a TransactionStatus.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.TransactionStatus;
import com.bravivio.androidsdk.networking.GetRequestBuilder;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class VerifyPurchaseTask extends JGGTaskBase<TransactionStatus> {
    private final String transactionId;

    public VerifyPurchaseTask(String transactionId, ResultListener<TransactionStatus> callback, ResultListener<JGGError> onError) {
        super(callback, onError);
        this.transactionId = transactionId;
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpClient) throws ClientProtocolException, IOException {
        // No Authorization header is added here, unlike transaction creation; the id is passed as
        // a request parameter named transactionId.
        GetRequestBuilder requestBuilder = new GetRequestBuilder(JGGPath.getTransactionStatusApi());
        requestBuilder.addParam("transactionId", transactionId);

        // Executes against the host from getApiHost, while the builder's URL from
        // getTransactionStatusApi still carries any path segment of the API domain.
        return httpClient.execute(JGGPath.getApiHost(), requestBuilder.build());
    }

    @Override
    protected TransactionStatus mapResult(String result) {
        Gson gson = new Gson();
        return gson.fromJson(result, TransactionStatus.class);
    }
}
