/*
 * Routes each click this listener receives to AppUpgradeDialog's static bindCancelClick, passing
 * along the dialog held at construction and the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.AppUpgradeDialog;

import app.util.ThrottleClickListener;

public final class AppUpgradeDialogCancelClickListener implements ThrottleClickListener {
    /**
     * Fixed at construction, so one instance always targets the same dialog.
     */
    public final AppUpgradeDialog dialog;

    public AppUpgradeDialogCancelClickListener(AppUpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        AppUpgradeDialog.bindCancelClick(dialog, view);
    }
}
