/*
 * Routes taps on today's ranking control to the golden egg screen through the shared throttle
 * utility: onClick passes each click to it, and the clicks it accepts come back through
 * onThrottleClick.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Clicks go through ThrottleClickUtils with its default interval, then reach
 * RoomGoldenEggActivity.onTodayRankClick.
 */
public final class TodayRankClickListener implements ThrottleClickListener {
    public final RoomGoldenEggActivity activity;

    public TodayRankClickListener(RoomGoldenEggActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Calling the activity here directly would bypass the throttle check.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        activity.onTodayRankClick(v);
    }
}
