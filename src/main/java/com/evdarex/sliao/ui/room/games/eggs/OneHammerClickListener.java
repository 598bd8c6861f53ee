/*
 * Adapts a view click for the single-hammer button. onClick passes each click to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick calls the activity's onOnceClick
 * with the same view.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

// Throttled click listener that forwards to RoomGoldenEggActivity.
public final class OneHammerClickListener implements ThrottleClickListener {
    public final RoomGoldenEggActivity activity;
    public OneHammerClickListener(RoomGoldenEggActivity activity) { this.activity = activity; }
    /**
     * Uses the shared default interval from ThrottleClickUtils rather than a value of its own.
     */
    @Override public int getThrottleInterval() { return ThrottleClickUtils.defaultThrottleInterval(this); }
    @Override public void onClick(View v) { ThrottleClickUtils.performThrottleClick(this, v); }
    @Override public final void onThrottleClick(View v) { activity.onOnceClick(v); }
}
