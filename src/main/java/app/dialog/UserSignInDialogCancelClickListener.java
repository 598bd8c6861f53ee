/*
 * Routes each click to UserSignInDialog's static forwardCancelClick, passing the dialog held at
 * construction along with the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import app.util.ThrottleClickListener;

public final class UserSignInDialogCancelClickListener implements ThrottleClickListener {
    public final UserSignInDialog dialog;

    public UserSignInDialogCancelClickListener(UserSignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        UserSignInDialog.forwardCancelClick(dialog, view);
    }

}
