package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to the activity's static seventh-click handler method.
 */
public final class UserHomeSeventhClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeSeventhClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onSeventhClick(activity, v);
    }
}
