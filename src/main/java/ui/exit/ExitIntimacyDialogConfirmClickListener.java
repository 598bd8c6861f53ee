/*
 * Sends clicks on to ExitIntimacyDialog.dispatchConfirmClick for the dialog given at construction.
 * onClick hands every click to ThrottleClickUtils.performThrottleClick, which uses the default
 * interval.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitIntimacyDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExitIntimacyDialogConfirmClickListener implements ThrottleClickListener {
    public final ExitIntimacyDialog dialog;

    public ExitIntimacyDialogConfirmClickListener(ExitIntimacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // Reached via the throttle path; onClick itself never calls the dialog.
        ExitIntimacyDialog.dispatchConfirmClick(dialog, v);
    }
}
