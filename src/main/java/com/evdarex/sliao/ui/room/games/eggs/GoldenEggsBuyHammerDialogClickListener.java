/*
 * Adapts a view click for the buy-hammer dialog. onClick passes each click to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick hands the held dialog and the view
 * to the static RoomGoldenEggsBuyHammerDialog.performBuyClick.
 */
package com.evdarex.sliao.ui.room.games.eggs;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

// Throttled click listener that forwards to RoomGoldenEggsBuyHammerDialog.
public final class GoldenEggsBuyHammerDialogClickListener implements ThrottleClickListener {
    public final RoomGoldenEggsBuyHammerDialog dialog;
    public GoldenEggsBuyHammerDialogClickListener(RoomGoldenEggsBuyHammerDialog dialog) { this.dialog = dialog; }
    /**
     * Uses the shared default interval from ThrottleClickUtils rather than a value of its own.
     */
    @Override public int getThrottleInterval() { return ThrottleClickUtils.defaultThrottleInterval(this); }
    @Override public void onClick(View v) { ThrottleClickUtils.performThrottleClick(this, v); }
    @Override public final void onThrottleClick(View v) { RoomGoldenEggsBuyHammerDialog.performBuyClick(dialog, v); }
}
