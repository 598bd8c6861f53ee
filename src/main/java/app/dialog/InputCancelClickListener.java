/*
 * Click listener for the input dialog's cancel button. Each click goes through the shared
 * throttled-click helpers and ends in InputDialog.onCancelClick, which defers to the dialog's
 * listener or dismisses the dialog.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class InputCancelClickListener implements ThrottleClickListener {
    
    public final InputDialog inputDialog;
    
    public InputCancelClickListener(InputDialog inputDialog) {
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
        // The call goes through the static bridge because the cancel handler is private to
        // InputDialog.
        InputDialog.onCancelClick(inputDialog, v);
    }
}
