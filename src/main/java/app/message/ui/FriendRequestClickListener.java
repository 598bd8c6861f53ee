/*
 * Binds one MessageFragment to a throttled click. onClick passes the event to
 * ThrottleClickUtils.performThrottleClick, and only onThrottleClick does the work, handing the
 * stored fragment and the clicked view to a static forwarder on MessageFragment.
 */
package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Routes throttled clicks to MessageFragment.forwardFriendRequestsClick with the presenter given at
 * construction.
 */
public final class FriendRequestClickListener implements ThrottleClickListener {
    /**
     * Named presenter but typed as MessageFragment.
     */
    public final MessageFragment presenter;

    public FriendRequestClickListener(MessageFragment messagePresenter) {
        this.presenter = messagePresenter;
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
        MessageFragment.forwardFriendRequestsClick(this.presenter, view);
    }
}
