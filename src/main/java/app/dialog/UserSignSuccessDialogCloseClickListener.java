/*
 * Routes each click to UserSignSuccessDialog's static forwardCloseClick, passing the dialog held
 * at construction and the view that was clicked.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;

import app.util.ThrottleClickListener;

public final class UserSignSuccessDialogCloseClickListener implements ThrottleClickListener {
    public final UserSignSuccessDialog dialog;

    public UserSignSuccessDialogCloseClickListener(UserSignSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        UserSignSuccessDialog.forwardCloseClick(dialog, view);
    }

}
