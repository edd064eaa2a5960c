package com.bravivio.androidsdk.networking;

import android.net.Uri;

import cz.msebera.android.httpclient.client.methods.HttpGet;

/**
 * Builds a GET with URL-encoded query parameters, in the order they were added.
 */
public class GetRequestBuilder {
    private final String endpoint;
    private final StringBuilder query = new StringBuilder();

    public GetRequestBuilder(String endpoint) {
        this.endpoint = endpoint;
    }

    public void addParam(String name, String value) {
        query.append(query.length() == 0 ? '?' : '&').append(Uri.encode(name)).append('=').append(Uri.encode(value));
    }

    public HttpGet build() {
        return new HttpGet(endpoint + query);
    }
}
