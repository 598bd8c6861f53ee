/*
 * Throttled click handler that forwards an accepted click to finishSelfVideoClick on its
 * CallStateMessageProvider, along with the stored item id.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ItemThreeClickListener implements ThrottleClickListener {
    public final CallStateMessageProvider zClickOwner;
    public final long itemId;

    public ItemThreeClickListener(CallStateMessageProvider owner, long itemId) {
        this.zClickOwner = owner;
        this.itemId = itemId;
    }

    @Override
    public final void onThrottleClick(View view) {
        zClickOwner.finishSelfVideoClick(itemId, view);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap goes to ThrottleClickUtils with this listener, which carries the interval from
        // getThrottleInterval and the onThrottleClick callback.
        ThrottleClickUtils.performThrottleClick(this, v);
    }
}
