/*
 * Click listener bound to one UserDynamicFragment that forwards throttled clicks, with the tapped
 * view, to that fragment's static handleCreateDynamicClick.
 */
package app.ui.user;

import android.view.View;

import app.util.ThrottleClickListener;

public final class UserHomeCreateDynamicClickListener implements ThrottleClickListener {
    public final UserDynamicFragment owner;

    public UserHomeCreateDynamicClickListener(UserDynamicFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserDynamicFragment.handleCreateDynamicClick(owner, v);
    }
}
