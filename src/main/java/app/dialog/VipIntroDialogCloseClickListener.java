/*
 * Handles the close control of a VipIntroDialog. Each click goes through
 * ThrottleClickUtils.performThrottleClick, and the interval is ThrottleClickUtils' default.
 * onThrottleClick calls the static VipIntroDialog.forwardCloseClick with the dialog held since
 * construction.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.VipIntroDialog;

public final class VipIntroDialogCloseClickListener implements ThrottleClickListener {
    public final VipIntroDialog dialog;

    public VipIntroDialogCloseClickListener(VipIntroDialog vipIntroDialog) {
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
        VipIntroDialog.forwardCloseClick(this.dialog, v);
    }
}
