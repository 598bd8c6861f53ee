/*
 * Sends taps on UserHomeActivity's chat control through ThrottleClickUtils to the static
 * handleChatClick, with the activity from the constructor as its explicit first argument.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Chat button of UserHomeActivity. Raw clicks go to ThrottleClickUtils; only onThrottleClick
 * forwards to handleChatClick.
 */
public final class UserHomePrivateChatClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;
    public UserHomePrivateChatClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    /**
     * Whether handleChatClick runs for this tap is decided inside ThrottleClickUtils, which
     * reports back through onThrottleClick.
     */
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override public final void onThrottleClick(View v) {
        UserHomeActivity.handleChatClick(activity, v);
    }
}
