/*
 * Sends each click to BindCodeDialog.handleCancelClick, which reaches the dialog's private cancel
 * handler and dismisses that dialog.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;

public final class BindCodeCancelClickListener implements ThrottleClickListener {
    public final BindCodeDialog dialog;

    public BindCodeCancelClickListener(BindCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        BindCodeDialog.handleCancelClick(dialog, view);
    }

}
