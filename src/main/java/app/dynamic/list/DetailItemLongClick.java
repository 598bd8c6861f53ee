/*
 * Connects a BaseQuickAdapter's item clicks, received through onItemClick, to one
 * DynamicDetailActivity, and keeps no state beyond that activity reference.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;

import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * This uses ClickThrottle, not ItemChildClickThrottle, so its interval comes from getThrottleInterval
 * rather than getIntervalMillis. Arguments are passed unchanged to
 * DynamicDetailActivity.forwardCommentItemClick.
 */
public final class DetailItemLongClick
implements ThrottledClickHandler {
    /**
     * Set once in the constructor; all forwarded item clicks go to this instance.
     */
    public final DynamicDetailActivity activity;

    public DetailItemLongClick(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Passes this handler to ClickThrottle along with the click's adapter, view and position,
        // none of them altered.
        ClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        DynamicDetailActivity.forwardCommentItemClick(this.activity, adapter, view, position);
    }

    @Override
    public int getThrottleInterval() {
        return ClickThrottle.getDefaultInterval(this);
    }
}
