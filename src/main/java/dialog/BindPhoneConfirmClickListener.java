/*
 * Forwards a click on a bind-phone dialog view to that dialog's onConfirmClick. The click first
 * passes through ThrottleClickUtils using its default interval.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.BindPhoneDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class BindPhoneConfirmClickListener implements ThrottleClickListener {
    /**
     * Set once in the constructor, so every click reaches this same dialog.
     */
    public final BindPhoneDialog dialog;

    public BindPhoneConfirmClickListener(BindPhoneDialog bindPhoneDialog) {
        this.dialog = bindPhoneDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // Calls an instance method on the dialog directly and passes the clicked view along
        // unchanged.
        this.dialog.onConfirmClick(view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
