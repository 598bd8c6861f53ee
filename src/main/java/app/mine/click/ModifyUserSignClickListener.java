/*
 * Click listener for a ModifyUserSignActivity. Each tap that gets through is forwarded, with the
 * held activity and the view, to the static ModifyUserSignActivity.handleClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.ModifyUserSignActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ModifyUserSignClickListener implements ThrottleClickListener {
    public final ModifyUserSignActivity activity;

    public ModifyUserSignClickListener(ModifyUserSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Nothing is handled here; ThrottleClickUtils.performThrottleClick decides whether
        // onThrottleClick is called.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        ModifyUserSignActivity.handleClick(activity, view);
    }
}
