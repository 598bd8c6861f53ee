package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyVipActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

/**
 * Adapter item clicks pass through ItemChildClickThrottle, whose interval comes from getIntervalMillis.
 * MyVipActivity.invokePrivilegeDesc then gets the activity, adapter, view and position unchanged.
 */
public final class MyVipItemClick implements ThrottledItemChildClickHandler {
    public final MyVipActivity activity;

    public MyVipItemClick(MyVipActivity activity) {
        this.activity = activity;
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
        MyVipActivity.invokePrivilegeDesc(this.activity, adapter, view, i);
    }
}
