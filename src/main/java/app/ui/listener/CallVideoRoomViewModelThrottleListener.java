/*
 * onClick hands this listener and the clicked view to ThrottleClickUtils.performThrottleClick, and
 * getThrottleInterval uses ThrottleClickUtils.defaultThrottleInterval. Unlike the other call-room
 * listeners, the stored object is a CallVideoRoomViewModel, so overload resolution selects the
 * onSwitchVideoViewsClick that accepts a view model.
 */
package app.ui.listener;

import android.view.View;

import com.evdarex.sliao.ui.call.model.CallVideoRoomViewModel;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Routes throttled clicks to the activity's static onSwitchVideoViewsClick, passing the view model
 * rather than an activity instance.
 */
public final class CallVideoRoomViewModelThrottleListener implements ThrottleClickListener {
    /**
     * Final and set once in the constructor; every click forwards this same view model.
     */
    public final CallVideoRoomViewModel viewModel;

    public CallVideoRoomViewModelThrottleListener(CallVideoRoomViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onThrottleClick(View v) {
        CallVideoRoomActivity.onSwitchVideoViewsClick(viewModel, v);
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
