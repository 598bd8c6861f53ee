/*
 * Routes item-child clicks in the dynamic list through throttling. onItemChildClick hands the
 * click and this listener to ItemChildClickThrottle. The throttled callback forwards the adapter,
 * view and position to DynamicListPresenter.dispatchItemChildClick for the host presenter, and the
 * interval is ItemChildClickThrottle's default for this listener.
 */
package app.dynamic;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

public final class PresenterClickListener implements ThrottledItemChildClickHandler {
    public final DynamicListPresenter host;

    public PresenterClickListener(DynamicListPresenter host) {
        this.host = host;
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ItemChildClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DynamicListPresenter.dispatchItemChildClick(host, adapter, view, position);
    }

    @Override
    public int getIntervalMillis() {
        return ItemChildClickThrottle.getDefaultInterval(this);
    }
}
