/*
 * Forwards each onThrottleClick to the static RoomUserScreenActivity.handleConfirmClick together
 * with the activity captured at construction, so each listener instance is tied to one screen.
 */
package app.home;

import android.view.View;

import com.evdarex.sliao.ui.home.RoomUserScreenActivity;

import app.util.ThrottleClickListener;

public final class RoomUserScreenConfirmClickListener implements ThrottleClickListener {
    public final RoomUserScreenActivity activity;

    public RoomUserScreenConfirmClickListener(RoomUserScreenActivity roomUserScreenActivity) {
        this.activity = roomUserScreenActivity;
    }

    @Override
    public final void onThrottleClick(View view) {
        RoomUserScreenActivity.handleConfirmClick(this.activity, view);
    }
}
