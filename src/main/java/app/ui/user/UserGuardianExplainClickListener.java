/*
 * Sends taps on the guardian screen's explain control through ThrottleClickUtils and, when a tap
 * is let through, on to the static handleExplainClick with the activity captured at construction.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserGuardianActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Explain button of UserGuardianActivity. Clicks pass through ThrottleClickUtils before
 * onThrottleClick forwards them to handleExplainClick.
 */
public final class UserGuardianExplainClickListener implements ThrottleClickListener {
    public final UserGuardianActivity activity;
    public UserGuardianExplainClickListener(UserGuardianActivity activity) {
        this.activity = activity;
    }
    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    /**
     * The View calls this for every tap, and it does no work beyond handing the tap and this
     * listener to ThrottleClickUtils.
     */
    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override
    public final void onThrottleClick(View v) {
        UserGuardianActivity.handleExplainClick(activity, v);
    }
}
