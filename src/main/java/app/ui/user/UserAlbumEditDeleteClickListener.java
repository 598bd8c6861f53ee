/*
 * Turns taps on the album-edit delete control into calls on the static handleDeleteClick, passing
 * the owning activity explicitly; ThrottleClickUtils sits between the View's onClick and that
 * call.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserAlbumEditActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Delete button of UserAlbumEditActivity. Clicks pass through ThrottleClickUtils with the default
 * interval before handleDeleteClick runs.
 */
public final class UserAlbumEditDeleteClickListener implements ThrottleClickListener {
    public final UserAlbumEditActivity activity;
    public UserAlbumEditDeleteClickListener(UserAlbumEditActivity activity) {
        this.activity = activity;
    }
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    /**
     * Hands the tap and this listener to ThrottleClickUtils; the activity's delete handler is
     * reached only through its callback into onThrottleClick.
     */
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    @Override public final void onThrottleClick(View v) {
        UserAlbumEditActivity.handleDeleteClick(activity, v);
    }
}
