package app.dynamic.list;

import android.view.View;

import app.util.ClickThrottle2;
import app.util.ThrottledClickHandler2;

import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item child clicks go through ClickThrottle2.throttleClick with its default interval. The
 * adapter, view and i are passed unchanged to DynamicDetailActivity.forwardCommentChildClick.
 */
public final class DetailItemClick
implements ThrottledClickHandler2 {
    public final DynamicDetailActivity activity;

    public DetailItemClick(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        ClickThrottle2.throttleClick(this, adapter, view, i);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int i) {
        DynamicDetailActivity.forwardCommentChildClick(this.activity, adapter, view, i);
    }

    @Override
    public int getIntervalMillis() {
        return ClickThrottle2.getDefaultInterval(this);
    }
}
