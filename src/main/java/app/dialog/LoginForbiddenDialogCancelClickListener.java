/*
 * Sends the cancel tap of a LoginForbiddenDialog onward. onClick hands this listener and the view
 * to ThrottleClickUtils.performThrottleClick, with ThrottleClickUtils' default interval.
 * onThrottleClick gives the dialog fixed at construction to the static
 * LoginForbiddenDialog.handleCancelClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.LoginForbiddenDialog;

public final class LoginForbiddenDialogCancelClickListener implements ThrottleClickListener {
    public final LoginForbiddenDialog dialog;

    public LoginForbiddenDialogCancelClickListener(LoginForbiddenDialog dialog) {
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
        LoginForbiddenDialog.handleCancelClick(this.dialog, v);
    }
}
