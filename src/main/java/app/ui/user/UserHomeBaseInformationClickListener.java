/*
 * Links UserHomeActivity's base-information control to its static handler; onClick and the
 * throttle interval are left to ThrottleClickListener's own versions, since this class declares
 * neither.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to UserHomeActivity.onBaseInformationClick.
 */
public final class UserHomeBaseInformationClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeBaseInformationClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onBaseInformationClick(activity, v);
    }
}
