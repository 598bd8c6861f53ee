/*
 * Click listener for a CancellationActivity's confirm button. Each tap that gets through goes,
 * with the held activity and view, to the static CancellationActivity.onConfirmButtonClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.CancellationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CancellationConfirmClickListener implements ThrottleClickListener {
    public final CancellationActivity activity;

    public CancellationConfirmClickListener(CancellationActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // The handler is not called here; ThrottleClickUtils.performThrottleClick gets this
        // listener and decides whether onThrottleClick runs.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        CancellationActivity.onConfirmButtonClick(activity, view);
    }
}
