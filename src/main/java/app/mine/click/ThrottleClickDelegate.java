package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click handler for ShareInvitationFragment. Each accepted click goes to onRetry
 * with the held fragment and the view.
 */
public final class ThrottleClickDelegate implements ThrottleClickListener{

    public final ShareInvitationFragment target;

    public ThrottleClickDelegate(ShareInvitationFragment target) {
        this.target = target;
    }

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
        target.onRetry(view);
    }
}
