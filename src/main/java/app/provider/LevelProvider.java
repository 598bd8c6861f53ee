package app.provider;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.uikit.dialog.CommonLoadingDialog;

import app.api.StartStopCallback;

/**
 * The app's loading indicator. onStop shows a loading dialog over the top screen while work
 * runs; onStart, called when the work has stopped, takes it away. Calls are counted, so nested
 * loads keep one dialog until the last one ends. Both must run on the main thread.
 */
public class LevelProvider implements StartStopCallback {

    public static volatile LevelProvider instance;

    public CommonLoadingDialog loadingDialog;

    public int pendingCount;

    public static LevelProvider getInstance() {
        if (instance == null) {
            synchronized (LevelProvider.class) {
                if (instance == null) {
                    instance = new LevelProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Hides the loading dialog when the last pending load has stopped.
     */
    @Override
    public void onStart() {
        if (pendingCount > 0) {
            pendingCount--;
        }
        if (pendingCount == 0 && loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * Shows the loading dialog over the top activity, unless it already shows.
     */
    @Override
    public void onStop() {
        pendingCount++;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = new CommonLoadingDialog(activity);
        loadingDialog.show();
    }
}
