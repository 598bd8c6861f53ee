/*
 * Connects the guardian screen's back control to UserGuardianActivity.handleBackClick through
 * ThrottleClickUtils; the listener carries only the activity reference, which the static handler
 * receives as its first argument.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserGuardianActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Back button of UserGuardianActivity. Clicks are routed through ThrottleClickUtils, and only
 * onThrottleClick reaches handleBackClick.
 */
public final class UserGuardianBackClickListener implements ThrottleClickListener {
    public final UserGuardianActivity activity;
    public UserGuardianBackClickListener(UserGuardianActivity activity) {
        this.activity = activity;
    }
    /**
     * No per-button value is set here; the interval is whatever defaultThrottleInterval returns
     * for this instance.
     */
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override public final void onThrottleClick(View v) {
        UserGuardianActivity.handleBackClick(activity, v);
    }
}
