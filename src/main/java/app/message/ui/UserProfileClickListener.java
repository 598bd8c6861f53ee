/*
 * Same shape as UserClickListener, but the throttled click goes to
 * MessageFragment.forwardUserProfileClick with the stored fragment, the stored TUser and the
 * clicked view.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.datacenter.db.entity.TUser;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserProfileClickListener implements ThrottleClickListener {
    public final MessageFragment presenter;
    /**
     * Fixed for the listener's lifetime, so each instance always reports the same user.
     */
    public final TUser user;

    public UserProfileClickListener(MessageFragment messagePresenter, TUser tUser) {
        this.presenter = messagePresenter;
        this.user = tUser;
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
        MessageFragment.forwardUserProfileClick(this.presenter, this.user, view);
    }
}
