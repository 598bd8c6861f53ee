/*
 * Sends each click to BindCodeDialog.handleConfirmClick, which reaches the dialog's private
 * handler that validates and submits the code.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;

public final class BindCodeConfirmClickListener implements ThrottleClickListener {
    public final BindCodeDialog dialog;

    public BindCodeConfirmClickListener(BindCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        BindCodeDialog.handleConfirmClick(dialog, view);
    }

}
