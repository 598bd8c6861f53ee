/*
 * Click listener that routes clicks through ThrottleClickUtils with its default interval. Each
 * throttled click calls the host's refuseSelfVideoClick with the stored id and the view.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ThrottledIdActionClickListener implements ThrottleClickListener {
    public final CallStateMessageProvider host;
    public final long param;

    public ThrottledIdActionClickListener(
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
        host.refuseSelfVideoClick(param, view);
    }
}
