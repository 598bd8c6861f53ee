/*
 * Click listener for a UserHomeActivity. onClick sends the view through
 * ThrottleClickUtils.performThrottleClick, which uses the default interval. onThrottleClick
 * forwards the stored activity and the clicked view to the static UserHomeActivity.onFollowClick.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserHomeFollowClickListener implements ThrottleClickListener {

    public final UserHomeActivity activity;

    public UserHomeFollowClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        UserHomeActivity.onFollowClick(activity, view);
    }
}
