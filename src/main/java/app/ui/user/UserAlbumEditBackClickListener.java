/*
 * Turns a View click on the album-edit screen's back control into a call on the activity's static
 * handleBackClick, with ThrottleClickUtils deciding whether a given tap gets through.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserAlbumEditActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Back button of UserAlbumEditActivity. Clicks pass through ThrottleClickUtils with the default
 * interval, and only onThrottleClick calls handleBackClick.
 */
public final class UserAlbumEditBackClickListener implements ThrottleClickListener {
    /**
     * Kept for the listener's whole life and passed as the explicit first argument, because the
     * handler it calls is static.
     */
    public final UserAlbumEditActivity activity;
    public UserAlbumEditBackClickListener(UserAlbumEditActivity activity) {
        this.activity = activity;
    }
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override public final void onThrottleClick(View v) {
        UserAlbumEditActivity.handleBackClick(activity, v);
    }
}
