/*
 * Sends the confirm tap of a WechatTipDialog onward. Clicks pass through
 * ThrottleClickUtils.performThrottleClick, and getThrottleInterval returns ThrottleClickUtils'
 * default. onThrottleClick hands the final dialog reference and the view to the static
 * WechatTipDialog.forwardConfirmClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.WechatTipDialog;

public final class WechatTipDialogClickListener implements ThrottleClickListener {
    public final WechatTipDialog dialog;

    public WechatTipDialogClickListener(WechatTipDialog dialog) {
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
        WechatTipDialog.forwardConfirmClick(this.dialog, v);
    }
}
