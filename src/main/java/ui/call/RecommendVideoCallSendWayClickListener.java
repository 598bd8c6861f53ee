/*
 * Throttled click listener for the recommend video call dialog's send-way control. Clicks go to
 * ThrottleClickUtils.performThrottleClick, with the interval taken from defaultThrottleInterval.
 * The throttled callback onThrottleClick forwards the held dialog and the view to
 * RecommendVideoCallDialog.dispatchSendWay.
 */
package ui.call;

import android.view.View;

import com.evdarex.sliao.ui.call.dialog.RecommendVideoCallDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RecommendVideoCallSendWayClickListener implements ThrottleClickListener {
    public final RecommendVideoCallDialog dialog;

    public RecommendVideoCallSendWayClickListener(final RecommendVideoCallDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(final View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(final View view) {
        RecommendVideoCallDialog.dispatchSendWay(this.dialog, view);
    }
}
