/*
 * Click listener that reports a call-state row's item id and the tapped view to
 * CallStateMessageProvider.refuseOtherAudioClick. onClick hands the view to
 * ThrottleClickUtils.performThrottleClick with the default throttle interval rather than calling
 * onThrottleClick directly.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ItemClickListener implements ThrottleClickListener {
    public final CallStateMessageProvider handler;
    public final long itemId;

    public ItemClickListener(CallStateMessageProvider handler, long itemId) {
        this.handler = handler;
        this.itemId = itemId;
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
        // The id is fixed at construction, so each instance belongs to one row.
        this.handler.refuseOtherAudioClick(this.itemId, view);
    }
}
