/*
 * Throttled click handler bound to one DynamicGPreviewActivity. onClick passes each click with
 * this listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick hands the view to
 * DynamicGPreviewActivity.callSendHeartbeat.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicGPreviewActivity;

public final class GPreviewThrottleClick
implements ThrottleClickListener {
    public final DynamicGPreviewActivity activity;

    public GPreviewThrottleClick(DynamicGPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The timing is ThrottleClickUtils' default; nothing here narrows or widens it.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicGPreviewActivity.callSendHeartbeat(this.activity, view);
    }
}
