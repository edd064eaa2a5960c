/*
 * Reports whether the game's own package holds a named permission, asking
 * PackageManager.checkPermission for that package.
 */
package com.selranex.zombie.util;

import android.content.pm.PackageManager;

import com.selranex.zombie.GameContext;

public class Permission {
    public static boolean isPermissionGranted(String permission) {
        return GameContext.getGameActivity().getPackageManager().checkPermission(permission,
                GameContext.getGameActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
