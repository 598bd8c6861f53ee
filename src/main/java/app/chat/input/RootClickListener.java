/*
 * Sends a throttled click on the gift-number dialog's root layout to
 * GiftNumInputDialog.onRootClick, which hides the soft keyboard.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class RootClickListener implements ThrottleClickListener {
    public final GiftNumInputDialog dialog;

    public RootClickListener(GiftNumInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        GiftNumInputDialog.onRootClick(dialog, view);
    }
}
