/*
 * Routes a tap for MyVipActivity through ThrottleClickUtils.performThrottleClick instead of acting
 * in onClick. Only onThrottleClick calls MyVipActivity.onTitleRightClick, passing the activity
 * held since construction and the tapped view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyVipActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MyVipClick implements ThrottleClickListener {
    public final MyVipActivity activity;

    public MyVipClick(MyVipActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener sets no interval of its own; it takes the ThrottleClickUtils default.
     */
    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyVipActivity.onTitleRightClick(this.activity, view);
    }
}
