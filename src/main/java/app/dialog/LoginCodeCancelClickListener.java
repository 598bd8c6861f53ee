/*
 * Connects the cancel button of LoginCodeDialog. The tap passes through
 * ThrottleClickUtils.performThrottleClick with ThrottleClickUtils' default interval.
 * onThrottleClick then calls LoginCodeDialog.onCancelClick, which dismisses the dialog held here.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class LoginCodeCancelClickListener implements ThrottleClickListener {
    public final LoginCodeDialog dialog;

    public LoginCodeCancelClickListener(LoginCodeDialog dialog) {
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
        LoginCodeDialog.onCancelClick(this.dialog, v);
    }
}
