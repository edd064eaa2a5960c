/*
 * Responds to the system's low-memory and trim-memory callbacks by asking native code to purge its
 * cached data. It only does so once the game activity has marked the native library ready;
 * otherwise it logs and skips the purge.
 */
package com.selranex.zombie;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.util.Log;

public class ZombieApplication extends Application {
    private static final String TAG = ZombieApplication.class.getName();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");
        // A NoClassDefFoundError is caught, so a callback that arrives before GameContext or
        // Native can be loaded only logs instead of crashing.
        try {
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onLowMemory ignored");
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        // The trim level is ignored, so every level triggers the same purge.
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory");
        try {
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onTrimMemory ignored");
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }
}
