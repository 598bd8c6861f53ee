/*
 * Sends the confirm tap of a LoginForbiddenDialog onward. The click first reaches
 * ThrottleClickUtils.performThrottleClick, and the interval is ThrottleClickUtils' default.
 * onThrottleClick then passes the stored dialog and the view to the static
 * LoginForbiddenDialog.handleConfirmClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.LoginForbiddenDialog;

public final class LoginForbiddenDialogConfirmClickListener implements ThrottleClickListener {
    public final LoginForbiddenDialog dialog;

    public LoginForbiddenDialogConfirmClickListener(LoginForbiddenDialog dialog) {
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
        LoginForbiddenDialog.handleConfirmClick(this.dialog, v);
    }
}
