/*
 * Lets VoiceIdentifyActivity's record control run behind the shared click throttle. Each tap is
 * handed to ThrottleClickUtils.performThrottleClick, and dispatchRecordClick is reached only
 * through onThrottleClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.VoiceIdentifyActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click handler for VoiceIdentifyActivity. It routes to dispatchRecordClick;
 * VoiceIdentifyRerecordClickListener covers the re-record button.
 */
public final class VoiceIdentifyRecordClickListener implements ThrottleClickListener {

    public final VoiceIdentifyActivity activity;

    public VoiceIdentifyRecordClickListener(VoiceIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Hands over this listener and the tapped view; the activity's handler is not called from
        // here.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        VoiceIdentifyActivity.dispatchRecordClick(activity, view);
    }
}
