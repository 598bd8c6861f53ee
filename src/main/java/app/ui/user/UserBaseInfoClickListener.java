/*
 * Sends clicks to UserBaseInformationActivity.handleBackClick for the activity given at
 * construction. onClick only passes the view and this listener to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick does the forwarding.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserBaseInformationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserBaseInfoClickListener implements ThrottleClickListener {
    public final UserBaseInformationActivity activity;
    public UserBaseInfoClickListener(UserBaseInformationActivity activity) {
        this.activity = activity;
    }
    /**
     * Uses the utility's default interval for this listener rather than a value of its own.
     */
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override public final void onThrottleClick(View v) {
        UserBaseInformationActivity.handleBackClick(activity, v);
    }
}
