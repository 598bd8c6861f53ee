/*
 * Adapts a view click for the activity's copper hammer tab. onClick passes each click to
 * ThrottleClickUtils.performThrottleClick instead of acting itself, and onThrottleClick calls the
 * activity's onCopperTabClick with the same view.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

// Throttled click listener that forwards to RoomGoldenEggActivity.
public final class CopperHammerTabClickListener implements ThrottleClickListener {
    public final RoomGoldenEggActivity activity;
    public CopperHammerTabClickListener(RoomGoldenEggActivity activity) { this.activity = activity; }
    /**
     * Uses the shared default interval from ThrottleClickUtils rather than a value of its own.
     */
    @Override public int getThrottleInterval() { return ThrottleClickUtils.defaultThrottleInterval(this); }
    @Override public void onClick(View v) { ThrottleClickUtils.performThrottleClick(this, v); }
    @Override public final void onThrottleClick(View v) { activity.onCopperTabClick(v); }
}
