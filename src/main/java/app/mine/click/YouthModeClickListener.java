/*
 * Click listener for a YouthModeActivity. Each tap that gets through goes, with the held activity
 * and view, to the static YouthModeActivity.handleNextClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.YouthModeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class YouthModeClickListener implements ThrottleClickListener {
    public final YouthModeActivity activity;

    public YouthModeClickListener(YouthModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Every tap passes through ThrottleClickUtils.performThrottleClick before any handler can
        // run.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        YouthModeActivity.handleNextClick(activity, view);
    }
}
