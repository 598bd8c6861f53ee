package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.ObtainGiftDialog;

import app.util.ThrottleClickListener;

/**
 * Second throttled listener for this dialog, forwarding clicks to its game click handler.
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
