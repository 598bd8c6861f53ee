/*
 * Ties UserHomeActivity's dynamic control to onDynamicClick, passing the held activity explicitly;
 * tap filtering and its interval come entirely from the ThrottleClickListener interface, not from
 * this class.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to UserHomeActivity.onDynamicClick.
 */
public final class UserHomeDynamicClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeDynamicClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onDynamicClick(activity, v);
    }
}
