/*
 * Asks the system for the not-yet-granted permissions of a set of requests and folds the outcome
 * into one boolean: false only when a required request lost one of its permissions. Every
 * rationale prompt is answered by continuing the request at once. The instance is a lazily built
 * shared singleton.
 */
package app.userbag;

import android.app.Activity;

import com.blankj.utilcode.util.PermissionUtils;
import com.evdarex.uikit.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import permission.MessageService;
import permission.PermissionRequest;

/**
 * The app's MessageService: it asks the system for the permission groups a job needs, through
 * utilcode's PermissionUtils, and shows the two-button explanation dialogs.
 */
public class UserBagProvider implements MessageService {

    /**
     * Volatile so that the double-checked lock below never hands out a half-built instance.
     */
    public static volatile UserBagProvider instance;

    public static UserBagProvider getInstance() {
        if (instance == null) {
            synchronized (UserBagProvider.class) {
                if (instance == null) {
                    instance = new UserBagProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Groups already granted are not asked again. The result is false as soon as one required
     * group has a permission denied; groups that are not required do not change it.
     */
    @Override
    public Single<Boolean> requestPermissions(PermissionRequest... requests) {
        // A permission named by two requests is collected twice; removeAll later drops every copy.
        List<String> permissions = new ArrayList<>();
        for (PermissionRequest request : requests) {
            for (String permission : request.getPermissions()) {
                if (!PermissionUtils.isGranted(permission)) {
                    permissions.add(permission);
                }
            }
        }
        // Nothing to ask, including zero requests: succeed at once without touching
        // PermissionUtils.
        if (permissions.isEmpty()) {
            return Single.just(true);
        }
        return Single.create(emitter -> PermissionUtils.permission(permissions.toArray(new String[0]))
                .rationale((activity, shouldRequest) -> shouldRequest.again(true))
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        // Whatever was asked but not granted counts as denied. Example: A required
                        // {CAMERA}, B optional {RECORD_AUDIO}, granted [CAMERA] gives notGranted
                        // [RECORD_AUDIO]; only B overlaps, so the result is true.
                        List<String> notGranted = new ArrayList<>(permissions);
                        notGranted.removeAll(granted);
                        emitter.onSuccess(!anyRequiredDenied(requests, notGranted));
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        // Permanent and one-time denials weigh the same here.
                        List<String> allDenied = new ArrayList<>(deniedForever);
                        allDenied.addAll(denied);
                        emitter.onSuccess(!anyRequiredDenied(requests, allDenied));
                    }
                })
                .request());
    }

    public static boolean anyRequiredDenied(PermissionRequest[] requests, List<String> denied) {
        for (PermissionRequest request : requests) {
            // disjoint is false when the denied list shares at least one permission with this
            // request.
            if (request.required && !Collections.disjoint(denied, Arrays.asList(request.getPermissions()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showDialog(Activity activity, String message, Callback callback) {
        new CommonDialog(activity)
                .setMessage(message)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onPositive(CommonDialog dialog) {
                        // The dialog is dismissed before the callback runs, in both buttons.
                        dialog.dismiss();
                        callback.onPositiveClick();
                    }

                    @Override
                    public void onNegative(CommonDialog dialog) {
                        dialog.dismiss();
                        callback.onNegativeClick();
                    }
                })
                .show();
    }
}
