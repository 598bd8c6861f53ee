/*
 * Click listener for a GreetSettingImageFragment. Each tap that gets through is forwarded, with
 * the fragment and view, to the static GreetSettingImageFragment.handleAddClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingImageFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MineActionClickListener implements ThrottleClickListener {
    public final GreetSettingImageFragment handler;

    public MineActionClickListener(GreetSettingImageFragment handler) {
        this.handler = handler;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // The handler is only reached through onThrottleClick, after
        // ThrottleClickUtils.performThrottleClick has handled the tap.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingImageFragment.handleAddClick(handler, view);
    }
}
