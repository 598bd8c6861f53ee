/*
 * Routes UserHomeActivity's guardian control to onGuardianClick; the class overrides only
 * onThrottleClick, so tap filtering and its interval rely on ThrottleClickListener's own
 * implementations.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to UserHomeActivity.onGuardianClick.
 */
public final class UserHomeGuardianClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeGuardianClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onGuardianClick(activity, v);
    }
}
