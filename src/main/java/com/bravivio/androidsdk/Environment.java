package com.bravivio.androidsdk;

/**
 * Picks the game id and the hosts JGGPath resolves.
 */
public enum Environment {
    PRODUCTION,
    SANDBOX
}
