/*
 * Hooks UserHomeActivity's medal-wall control to its static onMedalWallClick; this class declares
 * neither onClick nor getThrottleInterval, leaving both to the ThrottleClickListener interface.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to UserHomeActivity.onMedalWallClick.
 */
public final class UserHomeMedalWallClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeMedalWallClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onMedalWallClick(activity, v);
    }
}
