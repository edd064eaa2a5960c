/*
 * Sends a purchase request to the create-transaction endpoint as an authorized POST and parses the
 * reply into a CreateTransactionResult. JGGTaskBase runs getResponse on a background thread and
 * calls mapResult only for a 200 status.
 */
package com.bravivio.androidsdk.networking.tasks;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.CreateTransactionResult;
import com.bravivio.androidsdk.dataclasses.PurchaseRequest;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.PostRequestBuilder;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class CreateTransactionTask extends JGGTaskBase<CreateTransactionResult> {
    private final String accessToken;
    private final PurchaseRequest request;

    public CreateTransactionTask(String accessToken, PurchaseRequest request, ResultListener<CreateTransactionResult> callback, ResultListener<JGGError> onError){
        super(callback, onError);
        this.accessToken = accessToken;
        this.request = request;
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpClient) throws ClientProtocolException, IOException {
        Gson gson = new Gson();
        // Gson serializes every public field of the PurchaseRequest, including platform and the
        // game and attribution ids copied when it was created.
        PostRequestBuilder request = new PostRequestBuilder(JGGPath.createTransactionApi(), gson.toJson(this.request));
        request.addAuthToken(accessToken);

        // The host comes from getApiHost while the request URI is the full API URL, so both rely
        // on the same cached API domain.
        return httpClient.execute(JGGPath.getApiHost(), request.build());
    }


    @Override
    protected CreateTransactionResult mapResult(String result) {
        Gson gson = new Gson();

        return gson.fromJson(result, CreateTransactionResult.class);
    }
}
