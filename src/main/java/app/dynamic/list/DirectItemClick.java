package app.dynamic.list;

import android.view.View;

import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Item child clicks go through ItemChildClickThrottle.throttleClick with its default interval. The
 * adapter, view and i are then passed unchanged to DynamicListFragment.dispatchChildClick.
 */
public final class DirectItemClick
implements ThrottledItemChildClickHandler {
    public final DynamicListFragment fragment;

    public DirectItemClick(DynamicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        ItemChildClickThrottle.throttleClick(this, adapter, view, i);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int i) {
        DynamicListFragment.dispatchChildClick(this.fragment, adapter, view, i);
    }

    @Override
    public int getIntervalMillis() {
        return ItemChildClickThrottle.getDefaultInterval(this);
    }
}
