/*
 * Click listener that routes clicks through ThrottleClickUtils with its default interval. Each
 * throttled click calls GiftMessageProvider.onTypedGiftIconClick with the host, the stored gift
 * data and the view.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ThrottledTaskRewardClickListener implements ThrottleClickListener {
    public final GiftMessageProvider host;
    public final GiftMessageData param;

    public ThrottledTaskRewardClickListener(
            GiftMessageProvider host,
            GiftMessageData param) {
        this.host = host;
        this.param = param;
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public final void onThrottleClick(View view) {
        GiftMessageProvider.onTypedGiftIconClick(host, param, view);
    }
}
