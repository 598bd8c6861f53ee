/*
 * Throttled click handler for one DynamicDetailActivity. onClick hands each click to
 * ThrottleClickUtils.performThrottleClick together with this listener, and onThrottleClick
 * forwards the view to DynamicDetailActivity.forwardCommentInputClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

public final class DetailCommentInputClick
implements ThrottleClickListener {
    public final DynamicDetailActivity activity;

    public DetailCommentInputClick(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval is ThrottleClickUtils' default, with no per-listener override.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicDetailActivity.forwardCommentInputClick(this.activity, view);
    }
}
