/*
 * Throttled click listener bound to a RoomUserScreenActivity. onClick hands each click to
 * ThrottleClickUtils.performThrottleClick with the default interval, and only clicks let through
 * reach onThrottleClick, which forwards them to the activity's static dispatchScreenClick.
 */
package app.home;

import android.view.View;

import com.evdarex.sliao.ui.home.RoomUserScreenActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RoomUserScreenClickListener implements ThrottleClickListener {
    public final RoomUserScreenActivity activity;

    public RoomUserScreenClickListener(RoomUserScreenActivity roomUserScreenActivity) {
        this.activity = roomUserScreenActivity;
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
        RoomUserScreenActivity.dispatchScreenClick(this.activity, view);
    }
}
