/*
 * Routes each click to VideoCallRefuseTipDialog's static forwardRejectClick, passing the dialog
 * held at construction and the view that was clicked.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.VideoCallRefuseTipDialog;

import app.util.ThrottleClickListener;

public final class VideoCallRefuseTipDialogClickListener implements ThrottleClickListener {
    public final VideoCallRefuseTipDialog dialog;

    public VideoCallRefuseTipDialogClickListener(VideoCallRefuseTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        VideoCallRefuseTipDialog.forwardRejectClick(dialog, view);
    }

}
