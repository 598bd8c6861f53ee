/*
 * Routes each click to onComplaintConfirmClick on the PrivateChatActivity held at construction,
 * passing the clicked view.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

import app.util.ThrottleClickListener;

public final class PrivateChatClickListener implements ThrottleClickListener {
    public final PrivateChatActivity activity;

    public PrivateChatClickListener(PrivateChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.onComplaintConfirmClick(view);
    }

}
