/*
 * Routes a tap on a MyBlockListActivity view through ThrottleClickUtils.performThrottleClick
 * instead of acting in onClick. Only onThrottleClick reaches the screen: it calls
 * MyBlockListActivity.callShowUnblockTip with the activity given at construction and the tapped
 * view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyBlockListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class BlockListClick implements ThrottleClickListener {
    public final MyBlockListActivity activity;

    public BlockListClick(MyBlockListActivity activity) {
        this.activity = activity;
    }

    /**
     * No interval of its own is set here; the value comes from the ThrottleClickUtils default for
     * this listener.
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
        MyBlockListActivity.callShowUnblockTip(this.activity, view);
    }
}
