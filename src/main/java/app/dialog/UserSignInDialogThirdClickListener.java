package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import app.util.ThrottleClickListener;

/**
 * Third throttled listener for this dialog, forwarding clicks to its dismiss click forwarder.
 */
public final class UserSignInDialogThirdClickListener implements ThrottleClickListener {
    public final UserSignInDialog dialog;

    public UserSignInDialogThirdClickListener(UserSignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        UserSignInDialog.forwardDismissClick(dialog, view);
    }

}
