package permission;

import android.app.Activity;

import io.reactivex.Single;

/**
 * Asks the user for runtime permissions and shows the explanation dialogs that go before them.
 * The program registers its implementation with ServiceLocator (app.registry.ModuleRegistry).
 */
public interface MessageService {

    /**
     * Emits true when every required group is granted, false when one of them is denied.
     */
    Single<Boolean> requestPermissions(PermissionRequest... requests);

    /**
     * Shows {@code message} with a positive and a negative button and reports the click.
     */
    void showDialog(Activity activity, String message, Callback callback);

    default Single<Boolean> requestPermission(PermissionRequest request) {
        return requestPermissions(request);
    }

    default Single<Boolean> request(PermissionRequest... requests) {
        return requestPermissions(requests);
    }

    /**
     * Each named group is required.
     */
    default Single<Boolean> requestPermissions(String... names) {
        PermissionRequest[] requests = new PermissionRequest[names.length];
        for (int i = 0; i < names.length; i++) {
            requests[i] = new PermissionRequest(names[i], true);
        }
        return requestPermissions(requests);
    }

    /**
     * The buttons of {@link #showDialog}.
     */
    interface Callback {
        void onPositiveClick();

        void onNegativeClick();
    }
}
