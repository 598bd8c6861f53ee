/*
 * Click listener that pairs a GreetSettingImageFragment with one position. Each tap that gets
 * through calls the static handleDeleteClick with the fragment, that position and the view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingImageFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MineActionPositionClickListener implements ThrottleClickListener {
    public final GreetSettingImageFragment handler;
    /**
     * Fixed at construction; if the listener outlives its row's position, the stale value is still
     * the one passed on.
     */
    public final int position;

    public MineActionPositionClickListener(GreetSettingImageFragment handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Taps go through ThrottleClickUtils.performThrottleClick rather than straight to the
        // handler.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingImageFragment.handleDeleteClick(handler, position, view);
    }
}
