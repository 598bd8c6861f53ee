/*
 * Routes each click to CommonWhiteDialog's static bindCancelClick, passing along the dialog held
 * at construction together with the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.CommonWhiteDialog;

import app.util.ThrottleClickListener;

public final class CommonWhiteDialogCancelClickListener implements ThrottleClickListener {
    public final CommonWhiteDialog dialog;

    public CommonWhiteDialogCancelClickListener(CommonWhiteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        CommonWhiteDialog.bindCancelClick(dialog, view);
    }

}
