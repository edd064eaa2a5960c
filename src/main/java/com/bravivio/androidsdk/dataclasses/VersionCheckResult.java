package com.bravivio.androidsdk.dataclasses;

/**
 * Gson fills this from a 200 version-check body.
 */
public class VersionCheckResult {
    public String latestVersion;
    public boolean needUpdate;
}
