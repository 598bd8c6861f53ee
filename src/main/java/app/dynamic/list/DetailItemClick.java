/*
 * Connects a BaseQuickAdapter's item child clicks to one DynamicDetailActivity. The only state is
 * that activity reference, and the position arrives with each call, so one instance can serve
 * every row.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item child clicks go through ItemChildClickThrottle.throttleClick with its default interval. The
 * adapter, view and position are passed unchanged to DynamicDetailActivity.forwardCommentChildClick.
 */
public final class DetailItemClick
implements ThrottledItemChildClickHandler {
    /**
     * Final reference set in the constructor; every forwarded child click reaches this same
     * activity.
     */
    public final DynamicDetailActivity activity;

    public DetailItemClick(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ItemChildClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        // The activity goes in as the first argument of a static forwarder, not as the receiver of
        // an instance call.
        DynamicDetailActivity.forwardCommentChildClick(this.activity, adapter, view, position);
    }

    @Override
    public int getIntervalMillis() {
        return ItemChildClickThrottle.getDefaultInterval(this);
    }
}
