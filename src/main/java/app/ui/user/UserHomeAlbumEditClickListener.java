/*
 * Connects the profile page's album-edit control to UserHomeActivity.onAlbumEditClick; no onClick
 * or getThrottleInterval is declared here, so the interface's own versions decide when
 * onThrottleClick runs.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to the activity's static album-edit handler.
 */
public final class UserHomeAlbumEditClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeAlbumEditClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onAlbumEditClick(activity, v);
    }
}
