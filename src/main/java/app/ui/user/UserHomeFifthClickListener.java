package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to the activity's static fifth-click handler.
 */
public final class UserHomeFifthClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeFifthClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onFifthClick(activity, v);
    }
}
