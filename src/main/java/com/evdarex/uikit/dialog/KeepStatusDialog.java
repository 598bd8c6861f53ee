/*
 * Dialog that applies the owning BaseActivity's status bar font while shown and restores the
 * activity's own bar when it stops. onStart posts applyStatusBar to the main handler instead of
 * applying it at once, and keeps one Runnable so onStop can remove a pending post. Owners that are
 * not a BaseActivity get no status bar handling.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.uikit.activity.BaseActivity;

import utils.DeviceUtils;

public abstract class KeepStatusDialog extends BaseDialog {
    public Runnable keepStatusRunnable;

    public KeepStatusDialog(@NonNull Activity context) {
        super(context);
    }

    /**
     * Applies the owning activity's status bar font setting to this dialog.
     */
    private void applyStatusBar() {
        // Reached only through the Runnable posted in onStart after the BaseActivity check, so the
        // cast matches.
        ImmersionBar.with(activity, this)
                .statusBarDarkFont(((BaseActivity) activity).isStatusBarDarkFont())
                .init();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity instanceof BaseActivity) {
            if (keepStatusRunnable == null) {
                // Created once and reused, so removeCallbacks in onStop refers to the same object
                // that was posted.
                keepStatusRunnable = this::applyStatusBar;
            }
            DeviceUtils.getMainHandler().post(keepStatusRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activity instanceof BaseActivity) {
            DeviceUtils.getMainHandler().removeCallbacks(keepStatusRunnable);
            // Releases the dialog's ImmersionBar state first, then has the activity redraw its own
            // bar with its current dark-font flag.
            ImmersionBar.destroy(activity, this);
            ((BaseActivity) activity).refreshStatusBar();
        }
    }
}
