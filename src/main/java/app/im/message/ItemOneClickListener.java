/*
 * Throttled click handler bound to one item id. A click that passes the throttle calls
 * cancelOtherVideoClick on the owning CallStateMessageProvider.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ItemOneClickListener implements ThrottleClickListener {
    public final CallStateMessageProvider zClickOwner;
    public final long itemId;

    public ItemOneClickListener(CallStateMessageProvider owner, long itemId) {
        this.zClickOwner = owner;
        this.itemId = itemId;
    }


    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Passes every tap through ThrottleClickUtils rather than acting on it directly, so rapid
        // repeats are filtered first.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        zClickOwner.cancelOtherVideoClick(itemId, view);
    }

}
