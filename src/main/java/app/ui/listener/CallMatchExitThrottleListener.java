/*
 * Wires a CallMatchActivity control to throttled clicks: onClick hands this listener and the view
 * to ThrottleClickUtils.performThrottleClick, and onThrottleClick calls the static
 * onExitClickStatic with the stored activity.
 */
package app.ui.listener;

import android.view.View;

import com.evdarex.sliao.ui.call.view.CallMatchActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CallMatchExitThrottleListener implements ThrottleClickListener {
    /**
     * Set once in the constructor; every click handled by this listener uses this same activity
     * instance.
     */
    public final CallMatchActivity activity;

    public CallMatchExitThrottleListener(CallMatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        CallMatchActivity.onExitClickStatic(activity, v);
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
