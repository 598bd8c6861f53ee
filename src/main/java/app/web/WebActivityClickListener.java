/*
 * Click listener for a WebActivity that hands each click to ThrottleClickUtils and, in
 * onThrottleClick, forwards to WebActivity.dispatchReturnClick with the held activity.
 */
package app.web;

import android.view.View;

import com.evdarex.sliao.ui.common.web.WebActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class WebActivityClickListener implements ThrottleClickListener {
    public final WebActivity activity;

    public WebActivityClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Uses the default interval that ThrottleClickUtils computes for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        WebActivity.dispatchReturnClick(activity, v);
    }
}
