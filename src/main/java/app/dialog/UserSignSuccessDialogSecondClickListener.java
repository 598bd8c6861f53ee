package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;

import app.util.ThrottleClickListener;

/**
 * Second throttled listener for this dialog, forwarding clicks to its more click forwarder.
 */
public final class UserSignSuccessDialogSecondClickListener implements ThrottleClickListener {
    public final UserSignSuccessDialog dialog;

    public UserSignSuccessDialogSecondClickListener(UserSignSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        UserSignSuccessDialog.forwardMoreClick(dialog, view);
    }

}
