/*
 * Sends clicks to UserMedalWallActivity.handleBackClick for the activity given at construction.
 * onClick only passes the view and this listener to ThrottleClickUtils.performThrottleClick, and
 * onThrottleClick holds the forwarding.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserMedalWallActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserMedalWallClickListener implements ThrottleClickListener {
    public final UserMedalWallActivity activity;
    public UserMedalWallClickListener(UserMedalWallActivity activity) {
        this.activity = activity;
    }
    @Override
    public int getThrottleInterval() {
        // Takes the utility's default interval rather than defining one here.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override
    public final void onThrottleClick(View v) {
        UserMedalWallActivity.handleBackClick(activity, v);
    }
}
