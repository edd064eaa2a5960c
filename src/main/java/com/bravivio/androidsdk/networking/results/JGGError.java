package com.bravivio.androidsdk.networking.results;

/**
 * An HTTP status (500 for a local failure) with the server's or the exception's message.
 */
public class JGGError {
    public final int statusCode;
    public final String message;

    public JGGError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
