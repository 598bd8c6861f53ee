package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import app.util.ThrottleClickListener;

/**
 * Throttled click that hands the clicked view to the dialog's sign button handler.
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
