/*
 * Routes each click to CommonTipDialog's static bindConfirmClick, passing the dialog held at
 * construction and the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.CommonTipDialog;

import app.util.ThrottleClickListener;

public final class CommonTipDialogClickListener implements ThrottleClickListener {
    public final CommonTipDialog dialog;

    public CommonTipDialogClickListener(CommonTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        CommonTipDialog.bindConfirmClick(dialog, view);
    }

}
