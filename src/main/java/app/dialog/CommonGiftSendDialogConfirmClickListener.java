/*
 * Handles the confirm tap of a CommonGiftSendDialog. The click first goes to
 * ThrottleClickUtils.performThrottleClick along with this listener, which reports
 * ThrottleClickUtils' default interval. onThrottleClick then gives the dialog kept since
 * construction, plus the view, to the static CommonGiftSendDialog.bindConfirmClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.CommonGiftSendDialog;

public final class CommonGiftSendDialogConfirmClickListener implements ThrottleClickListener {
    public final CommonGiftSendDialog dialog;

    public CommonGiftSendDialogConfirmClickListener(CommonGiftSendDialog dialog) {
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
        CommonGiftSendDialog.bindConfirmClick(this.dialog, v);
    }
}
