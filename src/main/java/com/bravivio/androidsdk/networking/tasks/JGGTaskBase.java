/*
 * Runs one HTTP call as an AsyncTask and routes its outcome to one of two listeners. Subclasses
 * supply getResponse, which issues the request, and mapResult, which parses a successful body.
 * doInBackground performs the call off the main thread and keeps the status code in a field.
 * AsyncTask then runs onPostExecute on the main thread, which reads that field to choose the
 * listener.
 */
package com.bravivio.androidsdk.networking.tasks;

import android.os.AsyncTask;

import com.bravivio.androidsdk.callbacks.ResultListener;
import com.bravivio.androidsdk.networking.results.JGGError;
import com.bravivio.androidsdk.networking.utilities.JGGHttpUtilities;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

public abstract class JGGTaskBase<T> extends AsyncTask<Void, Void, String> {
    private final ResultListener<T> callback;
    private final ResultListener<JGGError> onError;
    private int statusCode;

    protected JGGTaskBase(ResultListener<T> callback, ResultListener<JGGError> onError) {
        this.callback = callback;
        this.onError = onError;
    }

    protected abstract CloseableHttpResponse getResponse(CloseableHttpClient httpClient) throws ClientProtocolException, IOException;
    protected abstract T mapResult(String result);

    @Override
    protected final String doInBackground(Void... voids) {
        String responseString;
        // A new client is created for each task and closed once the body has been read, or on a
        // failure.
        CloseableHttpClient httpClient = HttpClients.createDefault();

        try {
            CloseableHttpResponse response = getResponse(httpClient);
            statusCode = response.getStatusLine().getStatusCode();
            responseString = EntityUtils.toString(response.getEntity());
            response.close();
            httpClient.close();
        } catch (Exception e) {
            // Any exception from sending the request or reading the body is reported as status
            // 500, with the exception message as the body, so it reaches onError.
            statusCode = 500;
            responseString = e.getMessage();
            try {
                httpClient.close();
            } catch (IOException closeFailure) {
                // nothing more can be released
            }
        }

        return responseString;
    }

    @Override
    protected final void onPostExecute(String result) {
        // Only exactly 200 counts as success; any other status, such as 201 or 204, goes to
        // onError with a message taken from the body.
        if (statusCode == 200) {
            T values = mapResult(result);
            callback.callback(values);
        } else {
            String errorMessage = JGGHttpUtilities.getMessageFromErrorBody(result);
            JGGError jggError = new JGGError(statusCode, errorMessage);
            onError.callback(jggError);
        }
    }
}
