/*
 * Connects a CallVideoRoomActivity control to throttled clicks: onClick defers to
 * ThrottleClickUtils.performThrottleClick with this listener, and onThrottleClick calls the static
 * onCameraButtonClick with the stored activity and the view.
 */
package app.ui.listener;

import android.view.View;

import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CallVideoRoomVideoToggleThrottleListener implements ThrottleClickListener {
    public final CallVideoRoomActivity activity;

    public CallVideoRoomVideoToggleThrottleListener(CallVideoRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        // Whatever the class name suggests, the target here is onCameraButtonClick, not a separate
        // video-toggle method.
        CallVideoRoomActivity.onCameraButtonClick(activity, v);
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
}
