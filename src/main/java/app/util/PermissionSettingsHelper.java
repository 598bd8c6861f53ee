/*
 * Opens the screen where the user manages this app's permissions or notifications.
 * openPermissionSettings asks RomUtils which vendor ROM is running and calls the matching helper.
 * Each helper starts a vendor settings activity for this package through ActivityStarter on the
 * top activity. If anything in a helper's try block throws, it falls back to
 * openAppDetailsSettings, the standard app details screen.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.RomUtils;

import helper.IntentUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PermissionSettingsHelper {
    /**
     * Runs getprop as a child process and returns the first line it prints, the value of the named
     * system property.
     */
    public static String getMiuiVersionName() {
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // readLine returns null when the command prints nothing, and that null is returned
            // unchanged.
            String readLine = bufferedReader.readLine();
            bufferedReader.close();
            return readLine;
        } catch (IOException e) {
            e.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            // An I/O failure while running or reading the command also yields null.
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void openAppDetailsSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + AppUtils.getAppPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the intent only when IntentUtil reports a handler, so a device without one does
        // nothing. As the final fallback of every vendor helper, this method has no fallback of
        // its own.
        if (IntentUtil.isIntentAvailable(intent)) {
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        }
    }

    public static void openNotificationSettings() {
        // API 26 and later take the package name under the platform's APP_PACKAGE extra. Earlier
        // versions pass it under app_package together with the app uid under app_uid.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", AppUtils.getAppPackageName());
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } else {
            Intent legacyIntent = new Intent();
            legacyIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            legacyIntent.putExtra("app_package", AppUtils.getAppPackageName());
            legacyIntent.putExtra("app_uid", AppUtils.getAppUid());
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), legacyIntent);
        }
    }

    public static void openPermissionSettings() {
        // ROMs are checked in this fixed order and the first match wins. A device matching none of
        // them gets the standard app details screen.
        if (RomUtils.isHuawei()) {
            openHuaweiSettings();
            return;
        }
        if (RomUtils.isMeizu()) {
            openMeizuSettings();
            return;
        }
        if (RomUtils.isXiaomi()) {
            openMiuiSettings();
            return;
        }
        if (RomUtils.isSony()) {
            openSonySettings();
            return;
        }
        if (RomUtils.isOppo()) {
            openColorOsSettings();
            return;
        }
        if (RomUtils.isVivo()) {
            openVivoSettings();
            return;
        }
        if (RomUtils.isLg()) {
            // For RomUtils.isLg the target is an activity inside the standard settings package
            // rather than a vendor app.
            openSystemSecuritySettings();
        } else if (RomUtils.is360()) {
            openQihooSettings();
        } else {
            openAppDetailsSettings();
        }
    }

    public static void openQihooSettings() {
        // Each vendor helper below names an explicit component and passes this package under the
        // extra key that screen reads. Starting a component that the device lacks throws, which
        // sends control to the catch block.
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", AppUtils.getAppPackageName());
            intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, including a missing component, falls back to the standard details
            // screen.
            openAppDetailsSettings();
        }
    }

    public static void openHuaweiSettings() {
        try {
            // Opens the vendor permission manager's main activity with this package under the
            // packageName extra.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", AppUtils.getAppPackageName());
            intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    public static void openSystemSecuritySettings() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", AppUtils.getAppPackageName());
            // The $ selects a nested activity class inside the standard settings package.
            intent.setClassName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    public static void openMeizuSettings() {
        try {
            // Uses an implicit action with the DEFAULT category instead of a fixed class, so
            // whichever activity declares that action handles it. No NEW_TASK flag is set here.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("packageName", AppUtils.getAppPackageName());
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    public static void openColorOsSettings() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", AppUtils.getAppPackageName());
            // Points straight at the all-permissions page for one app inside the vendor security
            // package.
            intent.setClassName("com.coloros.securitypermission", "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity");
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    public static void openSonySettings() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", AppUtils.getAppPackageName());
            // Opens the vendor's main activity with this package under the packageName extra.
            intent.setClassName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    public static void openVivoSettings() {
        try {
            Intent intent = new Intent();
            // The extra key is all lowercase here, unlike the packageName key the other helpers
            // use. No NEW_TASK flag is set.
            intent.putExtra("packagename", AppUtils.getAppPackageName());
            String model = Build.MODEL;
            // Models containing Y85 but not Y85A, and models containing vivo Y53L, open
            // PurviewTabActivity on tab 1. All other models open SoftPermissionDetailActivity with
            // its action. For example, "vivo Y85" takes the tab screen and "vivo Y85A" takes the
            // detail screen.
            if ((!model.contains("Y85") || model.contains("Y85A")) && !model.contains("vivo Y53L")) {
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
            } else {
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                intent.putExtra("tabId", "1");
            }
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    public static void openMiuiSettings() {
        try {
            String miuiVersionName = getMiuiVersionName();
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", AppUtils.getAppPackageName());
            // Version names V6 and V7 open AppPermissionsEditorActivity. Any other value,
            // including null from a failed read, opens PermissionsEditorActivity.
            if ("V6".equals(miuiVersionName) || "V7".equals(miuiVersionName)) {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            } else {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            }
            ActivityStarter.getInstance().startActivity(ActivityUtils.getTopActivity(), intent);
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }
}
