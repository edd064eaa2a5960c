/*
 * Posts a version-check request built from the app's Context to the version-check endpoint and
 * parses a 200 reply into a VersionCheckResult.
 */
package com.bravivio.androidsdk.networking.tasks;

import android.content.Context;

import com.google.gson.Gson;
import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.dataclasses.VersionCheckRequest;
import com.bravivio.androidsdk.dataclasses.VersionCheckResult;
import com.bravivio.androidsdk.networking.JGGPath;
import com.bravivio.androidsdk.networking.PostRequestBuilder;
import com.bravivio.androidsdk.networking.results.JGGError;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;

public class VersionCheckTask extends JGGTaskBase<VersionCheckResult> {
    private final VersionCheckRequest request;

    public VersionCheckTask(Context context, ResultListener<VersionCheckResult> callback, ResultListener<JGGError> onError) {
        super(callback, onError);
        // The request body object is built here in the constructor, on the thread that creates the
        // task, before the background work starts.
        this.request = new VersionCheckRequest(context);
    }

    @Override
    protected CloseableHttpResponse getResponse(CloseableHttpClient httpClient) throws ClientProtocolException, IOException {
        Gson gson = new Gson();
        // Sent without an auth token, to the same endpoint path that JGGPath's API probe uses to
        // test candidate hosts.
        PostRequestBuilder request = new PostRequestBuilder(JGGPath.checkVersionApi(), gson.toJson(this.request));

        return httpClient.execute(JGGPath.getApiHost(), request.build());
    }

    @Override
    protected VersionCheckResult mapResult(String result) {
        Gson gson = new Gson();

        return gson.fromJson(result, VersionCheckResult.class);
    }
}
