/*
 * Click listener that routes clicks through ThrottleClickUtils with its default interval. Each
 * throttled click calls the host's finishOtherAudioClick with the stored id and the view.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ThrottledIdClickListener implements ThrottleClickListener {
    public final CallStateMessageProvider host;
    public final long param;

    public ThrottledIdClickListener(
            CallStateMessageProvider host,
            long param) {
        this.host = host;
        this.param = param;
    }

    @Override
    public void onClick(View view) {
        // No action runs here directly; onThrottleClick holds it.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public final void onThrottleClick(View view) {
        host.finishOtherAudioClick(param, view);
    }
}
