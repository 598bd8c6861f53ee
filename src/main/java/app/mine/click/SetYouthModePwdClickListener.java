/*
 * Click listener for a SetYouthModePwdActivity. Each tap that gets through is forwarded, with the
 * held activity and the view, to the static SetYouthModePwdActivity.handleClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.SetYouthModePwdActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class SetYouthModePwdClickListener implements ThrottleClickListener {
    public final SetYouthModePwdActivity activity;

    public SetYouthModePwdClickListener(SetYouthModePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // No direct handling here; ThrottleClickUtils.performThrottleClick decides whether the tap
        // reaches onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        SetYouthModePwdActivity.handleClick(activity, view);
    }
}
