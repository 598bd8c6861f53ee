/*
 * onClick hands this listener and the clicked view to ThrottleClickUtils.performThrottleClick, and
 * getThrottleInterval returns ThrottleClickUtils.defaultThrottleInterval for this listener. This
 * variant passes the activity itself to the static handler. CallVideoRoomViewModelThrottleListener
 * instead calls the overload that takes a CallVideoRoomViewModel.
 */
package app.ui.listener;

import android.view.View;

import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Routes throttled clicks to onSwitchVideoViewsClick and holds a strong reference to the activity
 * for the listener's lifetime.
 */
public final class CallVideoRoomSwitchVideoViewsThrottleListener implements ThrottleClickListener {
    public final CallVideoRoomActivity activity;

    public CallVideoRoomSwitchVideoViewsThrottleListener(CallVideoRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        CallVideoRoomActivity.onSwitchVideoViewsClick(activity, v);
    }

    @Override
    public int getThrottleInterval() {
        // Shared default interval, the same as the other call-screen listeners.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
}
