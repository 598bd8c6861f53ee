/*
 * Checks a runtime permission: below API 23 it returns true because permissions were granted at
 * install; from API 23 on, the helper's result must equal PERMISSION_GRANTED.
 */
package com.evdarex.sliao.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import permission.PermissionHelper;

public class PermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return PermissionHelper.check(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
