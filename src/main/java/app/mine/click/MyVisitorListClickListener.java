/*
 * Click listener for a MyVisitorListActivity. Each tap that gets through is forwarded, with the
 * activity and view, to the static MyVisitorListActivity.onVipBannerClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyVisitorListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MyVisitorListClickListener implements ThrottleClickListener {
    public final MyVisitorListActivity activity;

    public MyVisitorListClickListener(MyVisitorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // ThrottleClickUtils.performThrottleClick takes every tap; the activity method runs only
        // through onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyVisitorListActivity.onVipBannerClick(activity, view);
    }
}
