/*
 * Sends clicks to UserHomeActivity.handleBackClick for the stored activity. onClick only passes
 * the view and this listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick does
 * the forwarding.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserHomeBackClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;
    public UserHomeBackClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    /**
     * Receives the same view that reached onClick and forwards it unchanged.
     */
    @Override public final void onThrottleClick(View v) {
        UserHomeActivity.handleBackClick(activity, v);
    }
}
