package app.permission;

import android.app.Activity;

import com.blankj.utilcode.util.PermissionUtils;

/**
 * Asks the user for the permissions the app is still missing and reports when all are granted.
 */
public class PermissionRequester {

    /** Told when every requested permission is granted; onDenied when one is refused. */
    public interface PermissionCallback {
        void onGranted();

        default void onDenied() {
        }
    }

    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;
    public final PermissionCallback callback;

    public PermissionRequester(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /** Reports at once when everything is granted, otherwise asks for what is missing. */
    public void requestMissingPermissions() {
        if (PermissionUtils.isGranted(permissions)) {
            callback.onGranted();
            return;
        }
        PermissionUtils.permission(permissions).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        }).request();
    }
}
