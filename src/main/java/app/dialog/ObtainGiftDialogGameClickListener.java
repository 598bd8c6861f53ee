package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.ObtainGiftDialog;

import app.util.ThrottleClickListener;

/**
 * Throttled click that hands the clicked view to the dialog's game click handler.
 */
public final class ObtainGiftDialogGameClickListener implements ThrottleClickListener {
    public final ObtainGiftDialog dialog;

    public ObtainGiftDialogGameClickListener(ObtainGiftDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        ObtainGiftDialog.handleGameClick(dialog, view);
    }

}
