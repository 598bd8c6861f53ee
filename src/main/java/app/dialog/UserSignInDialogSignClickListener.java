package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import app.util.ThrottleClickListener;

/**
 * Second throttled listener for this dialog, forwarding clicks to its sign click forwarder.
 */
public final class UserSignInDialogSignClickListener implements ThrottleClickListener {
    public final UserSignInDialog dialog;

    public UserSignInDialogSignClickListener(UserSignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        dialog.onSignButtonClick(view);
    }

}
