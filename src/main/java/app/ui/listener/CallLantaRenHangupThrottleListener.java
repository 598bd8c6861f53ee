/*
 * Connects a CallLantaRenActivity control to throttled clicks: onClick defers to
 * ThrottleClickUtils.performThrottleClick with this listener, while onThrottleClick calls the
 * static handleHangupClick with the stored activity and the clicked view.
 */
package app.ui.listener;

import android.view.View;

import com.evdarex.sliao.ui.call.view.CallLantaRenActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CallLantaRenHangupThrottleListener implements ThrottleClickListener {
    /**
     * Set once in the constructor and never reassigned; the constructor does not reject null.
     */
    public final CallLantaRenActivity activity;

    public CallLantaRenHangupThrottleListener(CallLantaRenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        CallLantaRenActivity.handleHangupClick(activity, v);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
}
