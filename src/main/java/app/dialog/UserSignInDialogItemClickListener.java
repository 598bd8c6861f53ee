/*
 * Uses the ThrottledClickHandler interface for adapter item clicks and passes the adapter, the
 * clicked item view and its index unchanged to UserSignInDialog.onSignItemClick.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UserSignInDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ThrottledClickHandler;

public final class UserSignInDialogItemClickListener implements ThrottledClickHandler {
    public final UserSignInDialog dialog;

    public UserSignInDialogItemClickListener(UserSignInDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter<?, ?> adapter, View view, int index) {
        dialog.onSignItemClick(adapter, view, index);
    }
}
