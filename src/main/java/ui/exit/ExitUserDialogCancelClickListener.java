/*
 * onClick hands each tap to ThrottleClickUtils.performThrottleClick, and onThrottleClick forwards
 * it with the held dialog to ExitUserDialog.dispatchCancelClick.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitUserDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

/**
 * Cancel action of ExitUserDialog. Taps reach the dialog only through ThrottleClickUtils, using
 * the default throttle interval.
 */
public final class ExitUserDialogCancelClickListener implements ThrottleClickListener {
    public final ExitUserDialog dialog;

    public ExitUserDialogCancelClickListener(ExitUserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Going through the helper instead of calling onThrottleClick keeps every tap under the
        // throttle.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // The dialog set in the constructor is passed to the static dispatcher.
        ExitUserDialog.dispatchCancelClick(dialog, v);
    }
}
