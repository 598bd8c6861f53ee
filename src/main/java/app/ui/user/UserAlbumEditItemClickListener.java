/*
 * Sends item clicks from a BaseQuickAdapter list to UserAlbumEditActivity.handleItemClick for one
 * activity instance. onItemClick does not act by itself: it passes the adapter, view and position
 * to ClickThrottle.throttleClick, and onThrottledClick holds the real forwarding.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserAlbumEditActivity;

import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;
import com.chad.library.adapter.base.BaseQuickAdapter;

public final class UserAlbumEditItemClickListener implements ThrottledClickHandler {
    public final UserAlbumEditActivity activity;
    public UserAlbumEditItemClickListener(UserAlbumEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ClickThrottle.throttleClick(this, adapter, view, position);
    }
    @Override
    public final void onThrottledClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Adapter, view and position pass through unchanged, so the position is the index the
        // adapter reported for the click.
        UserAlbumEditActivity.handleItemClick(activity, adapter, view, position);
    }
    @Override
    public int getThrottleInterval() {
        return ClickThrottle.getDefaultInterval(this);
    }
}
