/*
 * Routes a throttled click to the onRemoveTipClick instance method of the MyYingShengkListActivity
 * given in the constructor; onClick only defers to ThrottleClickUtils with this listener.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyYingShengkListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MyYingShengkListClickListener implements ThrottleClickListener {

    public final MyYingShengkListActivity activity;

    public MyYingShengkListClickListener(MyYingShengkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No custom interval; the default from ThrottleClickUtils applies.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.onRemoveTipClick(view);
    }
}
