package com.bravivio.androidsdk.networking.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class JGGHttpUtilities {
    /**
     * The "message" of a JSON error body such as {"message":"Unauthorized"}. Any other body,
     * null included, is returned as it came.
     */
    public static String getMessageFromErrorBody(String body) {
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body).getString("message");
        } catch (JSONException e) {
            return body;
        }
    }
}
