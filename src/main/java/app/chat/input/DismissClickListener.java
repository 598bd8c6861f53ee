/*
 * Routes a throttled click on the tip dialog's confirm button to MessageTipDialog.onConfirmClick,
 * which just dismisses the dialog.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class DismissClickListener implements ThrottleClickListener {
    public final MessageTipDialog dialog;

    public DismissClickListener(MessageTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View v) {
        MessageTipDialog.onConfirmClick(dialog, v);
    }
}
