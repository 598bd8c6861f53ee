/*
 * Handles the open control of a VipIntroDialog. onClick gives this listener and the view to
 * ThrottleClickUtils.performThrottleClick, at ThrottleClickUtils' default interval.
 * onThrottleClick then passes the stored dialog to the static VipIntroDialog.forwardOpenClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.VipIntroDialog;

public final class VipIntroDialogOpenClickListener implements ThrottleClickListener {
    public final VipIntroDialog dialog;

    public VipIntroDialogOpenClickListener(VipIntroDialog vipIntroDialog) {
        this.dialog = vipIntroDialog;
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
        VipIntroDialog.forwardOpenClick(this.dialog, v);
    }
}
