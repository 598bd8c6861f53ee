package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import app.util.ThrottleClickListener;

/**
 * Third throttled listener for this dialog, forwarding clicks to its dismiss click forwarder.
 */
public final class UserSignInDialogDismissClickListener implements ThrottleClickListener {
    public final UserSignInDialog dialog;

    public UserSignInDialogDismissClickListener(UserSignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        UserSignInDialog.forwardDismissClick(dialog, view);
    }

}
