/*
 * Turns an endpoint and a JSON body into an HttpPost, optionally with an Authorization header;
 * callers construct it, may add a token, then call build.
 */
package com.bravivio.androidsdk.networking;

import android.util.Log;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestBuilder {
    private final String endpoint;
    private final JSONObject json;
    private String authToken;

    public PostRequestBuilder(String endpoint, String requestDTO) {
        this.endpoint = endpoint;

        // Malformed JSON text is replaced by an empty object, so the request is still sent with
        // the body {}.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(requestDTO);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }

        this.json = jsonObject;
    }

    public PostRequestBuilder(String endpoint, JSONObject requestDTO) {
        this.endpoint = endpoint;

        this.json = requestDTO;
    }

    public void addAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public HttpPost build() {
        HttpPost request = new HttpPost(endpoint);

        // A null or empty token adds no header; otherwise the value is sent as given, with no
        // scheme prefix.
        if (authToken != null && !authToken.isEmpty()) {
            request.addHeader("Authorization", authToken);
        }

        try {
            request.setEntity(new ByteArrayEntity(json.toString().getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            Log.e("PostRequestBuilder", e.getMessage(), e);
        }

        return request;
    }
}
