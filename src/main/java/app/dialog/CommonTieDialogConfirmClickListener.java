/*
 * Routes each click to CommonTieDialog's static bindConfirmClick, passing the dialog held at
 * construction along with the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.CommonTieDialog;

import app.util.ThrottleClickListener;

public final class CommonTieDialogConfirmClickListener implements ThrottleClickListener {
    public final CommonTieDialog dialog;

    public CommonTieDialogConfirmClickListener(CommonTieDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        CommonTieDialog.bindConfirmClick(dialog, view);
    }

}
