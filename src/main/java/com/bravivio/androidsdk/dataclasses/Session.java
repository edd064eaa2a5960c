package com.bravivio.androidsdk.dataclasses;

/**
 * The signed-in player, as the login page's callback carries it.
 */
public class Session {
    public String userId;
    public String accessToken;
    public boolean isQuickSignUp;
}
