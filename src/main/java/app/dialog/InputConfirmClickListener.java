/*
 * Click listener for the input dialog's confirm button. Each click goes through the shared
 * throttled-click helpers and ends in InputDialog.onConfirmClick, which defers to the dialog's
 * listener or dismisses the dialog.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class InputConfirmClickListener implements ThrottleClickListener {
    
    public final InputDialog inputDialog;
    
    public InputConfirmClickListener(InputDialog inputDialog) {
        this.inputDialog = inputDialog;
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
        // The call goes through the static bridge because the confirm handler is private to
        // InputDialog.
        InputDialog.onConfirmClick(inputDialog, v);
    }
}
