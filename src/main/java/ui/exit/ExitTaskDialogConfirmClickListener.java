/*
 * Passes clicks to ExitTaskDialog.dispatchConfirmClick for one dialog. Each click goes to
 * ThrottleClickUtils.performThrottleClick with the default interval that getThrottleInterval
 * reports.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitTaskDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExitTaskDialogConfirmClickListener implements ThrottleClickListener {
    public final ExitTaskDialog dialog;

    public ExitTaskDialogConfirmClickListener(ExitTaskDialog dialog) {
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
        // Dialog dispatch lives only here, behind the throttle helper.
        ExitTaskDialog.dispatchConfirmClick(dialog, v);
    }
}
