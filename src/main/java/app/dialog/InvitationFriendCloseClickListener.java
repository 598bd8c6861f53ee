/*
 * Routes a tap on the invitation dialog's close control through the shared throttled-click helpers
 * to MainInvitationFriendDialog.handleCloseClick, for the dialog given at construction.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.MainInvitationFriendDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class InvitationFriendCloseClickListener implements ThrottleClickListener {
    
    public final MainInvitationFriendDialog dialog;
    
    public InvitationFriendCloseClickListener(MainInvitationFriendDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is not reached here: the click and this listener go to
        // ThrottleClickUtils.performThrottleClick, and only onThrottleClick calls the dialog's
        // handler.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        MainInvitationFriendDialog.handleCloseClick(dialog, v);
    }
}
