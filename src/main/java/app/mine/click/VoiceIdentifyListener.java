/*
 * Click listener for a VoiceIdentifyActivity. Clicks are routed through ThrottleClickUtils, then
 * the held activity and clicked view are handed to the static
 * VoiceIdentifyActivity.onIdentifyClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.VoiceIdentifyActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class VoiceIdentifyListener implements ThrottleClickListener {

    public final VoiceIdentifyActivity activity;

    public VoiceIdentifyListener(VoiceIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    /**
     * No handling happens here. The view and this listener go to performThrottleClick, and
     * onIdentifyClick is reached through onThrottleClick.
     */
    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        VoiceIdentifyActivity.onIdentifyClick(activity, view);
    }
}
