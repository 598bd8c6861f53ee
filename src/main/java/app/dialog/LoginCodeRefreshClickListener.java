/*
 * Connects the refresh icon of LoginCodeDialog. The tap passes through
 * ThrottleClickUtils.performThrottleClick with ThrottleClickUtils' default interval.
 * onThrottleClick calls LoginCodeDialog.onRefreshClick, which fetches and shows a new captcha.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class LoginCodeRefreshClickListener implements ThrottleClickListener {
    public final LoginCodeDialog dialog;

    public LoginCodeRefreshClickListener(LoginCodeDialog dialog) {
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
        LoginCodeDialog.onRefreshClick(this.dialog, v);
    }
}
