/*
 * Adapter item-click listener bound to one UserAlbumEditFragment; throttled item clicks go to its
 * static dispatchItemClick with the adapter, the view and the position.
 */
package app.ui.user;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ThrottledClickHandler;

public final class UserHomeItemListener implements ThrottledClickHandler {
    public final UserAlbumEditFragment owner;

    public UserHomeItemListener(UserAlbumEditFragment owner) {
        this.owner = owner;
    }

    /**
     * Overridden only to call the interface's default onItemClick unchanged.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ThrottledClickHandler.super.onItemClick(adapter, view, position);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        UserAlbumEditFragment.dispatchItemClick(owner, adapter, view, position);
    }
}
