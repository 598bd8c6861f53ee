package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to the activity's static eighth-click handler.
 */
public final class UserHomeEighthClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeEighthClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onEighthClick(activity, v);
    }
}
