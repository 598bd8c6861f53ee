/*
 * Connects the confirm button of LoginCodeDialog. Taps go through
 * ThrottleClickUtils.performThrottleClick at ThrottleClickUtils' default interval. onThrottleClick
 * calls LoginCodeDialog.onConfirmClick, which starts the code check on the stored dialog.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class LoginCodeConfirmClickListener implements ThrottleClickListener {
    public final LoginCodeDialog dialog;

    public LoginCodeConfirmClickListener(LoginCodeDialog dialog) {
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
        LoginCodeDialog.onConfirmClick(this.dialog, v);
    }
}
