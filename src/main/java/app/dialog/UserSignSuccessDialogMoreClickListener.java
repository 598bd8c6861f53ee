package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;

import app.util.ThrottleClickListener;

/**
 * Throttled click that hands the clicked view to the dialog's more click forwarder.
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
