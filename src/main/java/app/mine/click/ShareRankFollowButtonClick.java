package app.mine.click;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

/**
 * Adapter item clicks pass through ItemChildClickThrottle, whose interval comes from getIntervalMillis.
 * FansFollowFragment.handleFollowButtonClick then gets the fragment, adapter, view and position
 * unchanged.
 */
public final class ShareRankFollowButtonClick implements ThrottledItemChildClickHandler {
    public final FansFollowFragment fragment;

    public ShareRankFollowButtonClick(FansFollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getIntervalMillis() {
        return ItemChildClickThrottle.getDefaultInterval(this);
    }

    // Adapter click callback, passed through the throttle to onThrottledClick
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        ItemChildClickThrottle.throttleClick(this, adapter, view, i);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int i) {
        this.fragment.onFollowButtonClicked(adapter, view, i);
    }
}
