/*
 * Handles the cancel tap of a CommonGiftSendDialog. onClick passes through
 * ThrottleClickUtils.performThrottleClick with this listener, and getThrottleInterval uses
 * ThrottleClickUtils' default. onThrottleClick hands the final dialog reference and the view to
 * the static CommonGiftSendDialog.bindCancelClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.CommonGiftSendDialog;

public final class CommonGiftSendDialogCancelClickListener implements ThrottleClickListener {
    public final CommonGiftSendDialog dialog;

    public CommonGiftSendDialogCancelClickListener(CommonGiftSendDialog dialog) {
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
        CommonGiftSendDialog.bindCancelClick(this.dialog, v);
    }
}
