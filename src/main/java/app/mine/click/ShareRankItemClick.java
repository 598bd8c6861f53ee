/*
 * Handles adapter item clicks for FansFollowFragment's rank list. onItemClick hands the adapter,
 * view and position to ClickThrottle.throttleClick with this handler. Only onThrottledClick
 * reaches the fragment, calling its instance method handleItemClick with the same three values.
 */
package app.mine.click;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;

public final class ShareRankItemClick implements ThrottledClickHandler {
    public final FansFollowFragment fragment;

    public ShareRankItemClick(FansFollowFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The handler sets no interval of its own; it takes the ClickThrottle default for this
     * instance.
     */
    @Override
    public int getThrottleInterval() {
        return ClickThrottle.getDefaultInterval(this);
    }

    // Adapter click callback, passed through the throttle to onThrottledClick
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        this.fragment.handleItemClick(adapter, view, position);
    }
}
