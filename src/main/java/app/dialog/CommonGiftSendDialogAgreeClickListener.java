/*
 * Connects the agree button of a CommonGiftSendDialog. onClick gives this listener and the view to
 * ThrottleClickUtils.performThrottleClick, and the interval is ThrottleClickUtils' default.
 * onThrottleClick calls the static CommonGiftSendDialog.bindAgreeClick with the dialog stored at
 * construction.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.CommonGiftSendDialog;

public final class CommonGiftSendDialogAgreeClickListener implements ThrottleClickListener {
    public final CommonGiftSendDialog dialog;

    public CommonGiftSendDialogAgreeClickListener(CommonGiftSendDialog dialog) {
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
        CommonGiftSendDialog.bindAgreeClick(this.dialog, v);
    }
}
