package permission;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.inject.ServiceLocator;
import dispose.AutoDisposeHelper;
import io.reactivex.functions.Action;
import schedulers.SchedulerProvider;

/**
 * Asks for the permissions a media pick needs (storage, and the camera or microphone when the
 * pick may record) through {@link MessageService}, and runs the pick once they are granted.
 * The request is disposed when the owner is destroyed.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Same as {@link ContextCompat#checkSelfPermission}.
     */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * Storage only.
     */
    public static void request(LifecycleOwner owner, Action onGranted) {
        request(owner, false, false, onGranted);
    }

    /**
     * Storage, and the microphone when {@code microphone} is set.
     */
    public static void request(LifecycleOwner owner, boolean microphone, Action onGranted) {
        request(owner, microphone, false, onGranted);
    }

    /**
     * Storage, plus the microphone and the camera as asked; {@code onGranted} runs on the main
     * thread only when all of them are granted.
     */
    public static void request(LifecycleOwner owner, boolean microphone, boolean camera, Action onGranted) {
        PermissionRequest storage = new PermissionRequest("STORAGE", true);
        PermissionRequest[] requests;
        if (microphone && camera) {
            requests = new PermissionRequest[]{storage, new PermissionRequest("MICROPHONE", true), new PermissionRequest("CAMERA", true)};
        } else if (microphone) {
            requests = new PermissionRequest[]{storage, new PermissionRequest("MICROPHONE", true)};
        } else if (camera) {
            requests = new PermissionRequest[]{storage, new PermissionRequest("CAMERA", true)};
        } else {
            requests = new PermissionRequest[]{storage};
        }
        ServiceLocator.get(MessageService.class)
                .requestPermissions(requests)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.<Boolean>bind(AndroidLifecycleScopeProvider.from(owner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(granted -> {
                    if (granted) {
                        onGranted.run();
                    }
                }, Throwable::printStackTrace);
    }

    public static void requestPermission(LifecycleOwner owner, Action onGranted) {
        request(owner, false, false, onGranted);
    }

    public static void requestPermission(LifecycleOwner owner, boolean microphone, boolean camera, Action onGranted) {
        request(owner, microphone, camera, onGranted);
    }

    public static void requestPermissions(LifecycleOwner owner, Action onGranted) {
        request(owner, false, false, onGranted);
    }

    public static void requestPermissions(LifecycleOwner owner, boolean microphone, boolean camera, Action onGranted) {
        request(owner, microphone, camera, onGranted);
    }

    public static void checkPermission(LifecycleOwner owner, boolean microphone, boolean camera, Action onGranted) {
        request(owner, microphone, camera, onGranted);
    }
}
