/*
 * Answers runtime permission questions against the application context. Before API 23, fine
 * location is treated as granted without any check.
 */
package com.selrivio.threemenmorrisnew.common.settings;

import android.content.pm.PackageManager;
import android.os.Build;

import com.selrivio.threemenmorrisnew.SelriVioApplication;
import com.selrivio.threemenmorrisnew.common.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean hasFineLocationPermission() {
        // Below API 23, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return PermissionUtils.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Returns false both when the permission is denied and when the check throws.
     */
    public static boolean hasPermission(String permission) {
        try {
            if (SelriVioApplication.appContext.checkCallingOrSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.logError(PermissionUtils.class.getSimpleName(), e);
        }
        return false;
    }

    /**
     * Returns null below API 23. From API 23 on, it returns a list, which is empty when fine
     * location is already granted.
     */
    public static List<String> getMissingPermissions() {
        if (Build.VERSION.SDK_INT < 23) return null;

        List<String> requiredPermissions = new ArrayList<>();

        if (!PermissionUtils.hasFineLocationPermission()) {
            requiredPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        return requiredPermissions;
    }

}
