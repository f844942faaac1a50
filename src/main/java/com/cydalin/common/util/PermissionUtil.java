/*
 * Reports runtime permission state through ContextCompat, either for one permission or as the
 * subset of an array that is not granted.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        return PackageManager.PERMISSION_GRANTED == permissionState;
    }

    /**
     * Keeps input order and duplicates; an empty array yields an empty list, never null.
     */
    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }
}
