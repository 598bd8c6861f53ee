/*
 * Click listener for a GreetSettingActivity. Clicks are channelled through ThrottleClickUtils, and
 * the held activity and view end up in the static GreetSettingActivity.handleHelpClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class GreetSettingHelpListener implements ThrottleClickListener {

    public final GreetSettingActivity activity;

    public GreetSettingHelpListener(GreetSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    /**
     * Every click takes the same path, into performThrottleClick with this listener, rather than
     * calling handleHelpClick directly.
     */
    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingActivity.handleHelpClick(activity, view);
    }
}
