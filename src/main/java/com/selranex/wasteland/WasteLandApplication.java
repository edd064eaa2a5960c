/*
 * Application class that reads the SDK mode from manifest meta-data at startup and, under memory
 * pressure, asks native code to purge cached data only when GameContext reports the native library
 * as ready.
 */
package com.selranex.wasteland;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;

public class WasteLandApplication extends Application {
    private static final String TAG = WasteLandApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        try {
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // startup goes on.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;

            String mode = bundle.getString("pf.sdk.mode");
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");

        // Calling a native method before the native library is loaded would crash.
        try {
            if(GameContext.isNativeLibraryReady())
                Native.nativePurgeCachedData();
            else
                Log.d(TAG, "native library is not ready, onLowMemory ignored");
        }
        catch (NoClassDefFoundError e) {
            // Loading GameContext or Native can fail with NoClassDefFoundError this early; it is
            // caught so the callback simply returns.
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }

    /**
     * The annotation marks this as an API-14 callback for lint checks; it does not change
     * behaviour at run time.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory");

        // Calling a native method before the native library is loaded would crash.
        try {
            // The trim level is not checked, so every level that passes the readiness check causes
            // the same purge.
            if(GameContext.isNativeLibraryReady())
                Native.nativePurgeCachedData();
            else
                Log.d(TAG, "native library is not ready, onTrimMemory ignored");
        }
        catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }
}
