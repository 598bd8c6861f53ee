/*
 * Throttled click listener for the video and voice apply dialog's send-way control. Clicks go to
 * ThrottleClickUtils.performThrottleClick, with the interval taken from defaultThrottleInterval.
 * The throttled callback onThrottleClick forwards the held dialog and the view to
 * VideoAndVoiceApplyDialog.invokeSendWayClick.
 */
package ui.call;

import android.view.View;

import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class VideoVoiceApplySendWayClickListener implements ThrottleClickListener {
    public final VideoAndVoiceApplyDialog dialog;

    public VideoVoiceApplySendWayClickListener(final VideoAndVoiceApplyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(final View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(final View view) {
        VideoAndVoiceApplyDialog.invokeSendWayClick(this.dialog, view);
    }
}
