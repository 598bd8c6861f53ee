package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to the activity's static fourth-click handler.
 */
public final class UserHomeFourthClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeFourthClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onFourthClick(activity, v);
    }
}
