/*
 * Forwards a throttled click on the gift-number dialog's confirm button to
 * GiftNumInputDialog.onConfirmClick, which validates and submits the entered number.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class ConfirmClickListener implements ThrottleClickListener {
    public final GiftNumInputDialog dialog;

    public ConfirmClickListener(GiftNumInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        GiftNumInputDialog.onConfirmClick(dialog, view);
    }
}
