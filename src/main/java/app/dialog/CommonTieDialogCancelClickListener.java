/*
 * Pairs one CommonTieDialog with a throttled click, so the static cancel binding receives that
 * dialog and the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.CommonTieDialog;

import app.util.ThrottleClickListener;

/**
 * Throttled click forwarded to the dialog's static cancel click binding.
 */
public final class CommonTieDialogCancelClickListener implements ThrottleClickListener {
    public final CommonTieDialog dialog;

    public CommonTieDialogCancelClickListener(CommonTieDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only this callback is defined here; the interval and onClick are inherited.
     */
    @Override
    public final void onThrottleClick(View view) {
        CommonTieDialog.bindCancelClick(dialog, view);
    }

}
