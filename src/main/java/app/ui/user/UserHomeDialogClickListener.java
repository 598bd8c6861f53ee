/*
 * Forwards throttled clicks to UserAlbumEditFragment.dispatchAddClick for the fragment it was
 * built with, passing the tapped view along.
 */
package app.ui.user;

import android.view.View;

import app.util.ThrottleClickListener;

public final class UserHomeDialogClickListener implements ThrottleClickListener {
    public final UserAlbumEditFragment owner;

    public UserHomeDialogClickListener(UserAlbumEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserAlbumEditFragment.dispatchAddClick(owner, v);
    }
}
