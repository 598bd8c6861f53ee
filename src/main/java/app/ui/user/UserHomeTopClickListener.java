package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to the activity's static top-click handler.
 */
public final class UserHomeTopClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeTopClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onTopClick(activity, v);
    }
}
