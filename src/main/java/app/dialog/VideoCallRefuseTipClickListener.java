/*
 * Sends a tap on a VideoCallRefuseTipDialog onward. onClick passes through
 * ThrottleClickUtils.performThrottleClick with ThrottleClickUtils' default interval.
 * onThrottleClick gives the dialog stored at construction, and the view, to the static
 * VideoCallRefuseTipDialog.forwardAcceptClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.VideoCallRefuseTipDialog;

public final class VideoCallRefuseTipClickListener implements ThrottleClickListener {
    public final VideoCallRefuseTipDialog dialog;

    public VideoCallRefuseTipClickListener(VideoCallRefuseTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        VideoCallRefuseTipDialog.forwardAcceptClick(this.dialog, v);
    }
}
