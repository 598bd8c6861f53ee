/*
 * Ties VoiceIdentifyActivity's re-record tap to the shared throttle. onClick forwards to
 * ThrottleClickUtils, and only onThrottleClick calls the static dispatchRerecordClick with the
 * held activity and view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.VoiceIdentifyActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Re-record throttled click handler for VoiceIdentifyActivity. It routes to
 * dispatchRerecordClick, separate from VoiceIdentifyRecordClickListener.
 */
public final class VoiceIdentifyRerecordClickListener implements ThrottleClickListener {

    public final VoiceIdentifyActivity activity;

    public VoiceIdentifyRerecordClickListener(VoiceIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No interval is set here; the default comes from ThrottleClickUtils, given this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        VoiceIdentifyActivity.dispatchRerecordClick(activity, view);
    }
}
