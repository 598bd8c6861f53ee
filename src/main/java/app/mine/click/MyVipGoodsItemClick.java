/*
 * Handles adapter item clicks for MyVipActivity's goods list. Each click, with its adapter, view
 * and position, goes to ClickThrottle.throttleClick together with this handler. Only
 * onThrottledClick reaches the screen: it passes the held activity and the same three values
 * unchanged to MyVipActivity.onGoodsChildClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyVipActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;

public final class MyVipGoodsItemClick implements ThrottledClickHandler {
    public final MyVipActivity activity;

    public MyVipGoodsItemClick(MyVipActivity activity) {
        this.activity = activity;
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
        MyVipActivity.onGoodsChildClick(this.activity, adapter, view, position);
    }
}
