/*
 * Click listener for a GreetSettingTextFragment. Each click is sent through ThrottleClickUtils,
 * and the stored fragment and view are then passed to the static
 * GreetSettingTextFragment.handleAddClick.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.mine.GreetSettingTextFragment;

public final class GreetTextAddListener implements ThrottleClickListener {

    public final GreetSettingTextFragment target;

    public GreetTextAddListener(GreetSettingTextFragment target) {
        this.target = target;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    /**
     * The raw click is handed, with this listener, to performThrottleClick. handleAddClick is
     * reached only through onThrottleClick.
     */
    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingTextFragment.handleAddClick(target, view);
    }
}
