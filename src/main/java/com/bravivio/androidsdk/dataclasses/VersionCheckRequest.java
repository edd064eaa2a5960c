package com.bravivio.androidsdk.dataclasses;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bravivio.androidsdk.JGGSDK;

/**
 * Gson serializes this as the version-check body. The app's package and version are read from the
 * Context when the request is built.
 */
public class VersionCheckRequest {
    public final String platform = "Android";
    public String gameId = JGGSDK.gameId;
    public String packageName;
    public String version;

    public VersionCheckRequest(Context context) {
        packageName = context.getPackageName();
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
    }
}
