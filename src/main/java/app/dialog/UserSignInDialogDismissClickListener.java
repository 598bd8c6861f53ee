package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import app.util.ThrottleClickListener;

/**
 * Throttled click that hands the clicked view to the dialog's dismiss click forwarder.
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
