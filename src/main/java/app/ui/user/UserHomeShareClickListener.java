/*
 * Links UserHomeActivity's share control to its static onShareClick, passing the stored activity;
 * tap filtering and its interval are whatever ThrottleClickListener itself provides, as this class
 * overrides neither.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to UserHomeActivity.onShareClick.
 */
public final class UserHomeShareClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeShareClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onShareClick(activity, v);
    }
}
