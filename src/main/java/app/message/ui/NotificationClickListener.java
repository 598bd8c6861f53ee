/*
 * Mirrors FriendRequestClickListener with a different target. After ThrottleClickUtils handles
 * onClick, onThrottleClick passes the stored MessageFragment and the clicked view to a static
 * forwarder.
 */
package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Routes throttled clicks to MessageFragment.forwardNotificationsClick with the presenter given at
 * construction.
 */
public final class NotificationClickListener implements ThrottleClickListener {
    public final MessageFragment presenter;

    public NotificationClickListener(MessageFragment messagePresenter) {
        this.presenter = messagePresenter;
    }

    @Override
    public int getThrottleInterval() {
        // No custom interval; the default from ThrottleClickUtils is used.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MessageFragment.forwardNotificationsClick(this.presenter, view);
    }
}
