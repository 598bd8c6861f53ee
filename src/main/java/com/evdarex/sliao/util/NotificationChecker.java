/*
 * Reports whether the app may post notifications by calling non-public platform methods through
 * reflection, and areNotificationsOn picks the route by API level. From Android O on, it asks the
 * notification service directly about this package and uid. Below that, it asks AppOpsManager
 * about the post-notification op. The two checks read a reflection failure differently: the first
 * treats it as enabled, the second as disabled.
 */
package com.evdarex.sliao.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 判断通知是否开启
 */
public class NotificationChecker {

    /**
     * Reaches the service behind NotificationManager through its getService method, then calls
     * areNotificationsEnabledForPackage with this package name and uid.
     */
    public static boolean areNotificationsEnabled(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method method = notificationManager.getClass().getDeclaredMethod("getService");
            method.setAccessible(true);
            Object notificationService = method.invoke(notificationManager);

            method = notificationService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);

            return (boolean) method.invoke(notificationService, pkg, uid);

        } catch (Exception e) {
            // Any failure, such as a missing method, is read as notifications on.
            return true;
        }
    }

    public static boolean isOpNotificationAllowed(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method method = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field fieldNotificationOp = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The op is a static field, so the argument to get is ignored and the field's int code
            // is read.
            int value = (Integer) fieldNotificationOp.get(Integer.class);
            // Only MODE_ALLOWED counts as on; any other mode returns false.
            return ((int) method.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean areNotificationsOn(Context context) {
        // VERSION_CODES.O is API 26, so API 26 and above use the notification service check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return areNotificationsEnabled(context);
        } else {
            return isOpNotificationAllowed(context);
        }
    }
}
