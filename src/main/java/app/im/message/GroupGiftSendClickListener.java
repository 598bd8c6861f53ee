/*
 * Click listener bound to one provider and one gift item. onClick passes the view to
 * ThrottleClickUtils.performThrottleClick at the default interval, and only the clicks it lets
 * through reach onThrottleClick.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click on a group gift item. It forwards the tap and the captured item to
 * handleSendClick.
 */
public final class GroupGiftSendClickListener implements ThrottleClickListener {
    public final GroupGiftSentProvider owner;
    /**
     * Captured at construction, so a click reports this item rather than reading one from the
     * view.
     */
    public final GroupGiftSentItem target;

    public GroupGiftSendClickListener(GroupGiftSentProvider owner, GroupGiftSentItem target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // Static call that takes the provider explicitly, together with the captured item and the
        // tapped view.
        GroupGiftSentProvider.handleSendClick(owner, target, v);
    }
}
