/*
 * Throttled click handler bound to one DynamicDetailActivity. onClick hands each click, with this
 * listener, to ThrottleClickUtils.performThrottleClick, and onThrottleClick passes the view to
 * DynamicDetailActivity.forwardAudioClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

public final class DetailAudioClick
implements ThrottleClickListener {
    public final DynamicDetailActivity activity;

    public DetailAudioClick(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No custom interval is set; the value is ThrottleClickUtils' default for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicDetailActivity.forwardAudioClick(this.activity, view);
    }
}
