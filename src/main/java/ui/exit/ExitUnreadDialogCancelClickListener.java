/*
 * Passes clicks to ExitUnreadDialog.dispatchCancelClick for the held dialog. Raw clicks go to
 * ThrottleClickUtils.performThrottleClick, which uses the default interval from
 * getThrottleInterval.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitUnreadDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExitUnreadDialogCancelClickListener implements ThrottleClickListener {
    public final ExitUnreadDialog dialog;

    public ExitUnreadDialogCancelClickListener(ExitUnreadDialog dialog) {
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
        // Only this method reaches the dialog; onClick defers to the helper.
        ExitUnreadDialog.dispatchCancelClick(dialog, v);
    }
}
