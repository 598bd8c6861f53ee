package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;

import app.util.ThrottleClickListener;

/**
 * Second throttled listener for this dialog, forwarding clicks to its more click forwarder.
 */
public final class UserSignSuccessDialogMoreClickListener implements ThrottleClickListener {
    public final UserSignSuccessDialog dialog;

    public UserSignSuccessDialogMoreClickListener(UserSignSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        UserSignSuccessDialog.forwardMoreClick(dialog, view);
    }

}
