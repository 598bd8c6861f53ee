package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.UserShareActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Sends throttled taps to UserShareActivity.onInvitedFriendsTabClickStatic with the held activity.
 * onClick passes every tap through ThrottleClickUtils rather than calling the handler directly.
 */
public final class UserShareInvitedFriendsTabClickListener implements ThrottleClickListener {
    public final UserShareActivity activity;

    public UserShareInvitedFriendsTabClickListener(UserShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        UserShareActivity.onInvitedFriendsTabClickStatic(activity, view);
    }
}
