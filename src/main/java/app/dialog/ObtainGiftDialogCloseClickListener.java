/*
 * Routes each click to ObtainGiftDialog's static handleCloseClick, passing the dialog held at
 * construction and the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.ObtainGiftDialog;

import app.util.ThrottleClickListener;

public final class ObtainGiftDialogCloseClickListener implements ThrottleClickListener {
    public final ObtainGiftDialog dialog;

    public ObtainGiftDialogCloseClickListener(ObtainGiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        ObtainGiftDialog.handleCloseClick(dialog, view);
    }

}
