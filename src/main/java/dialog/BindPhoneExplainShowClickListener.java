/*
 * Routes clicks to the bind-phone dialog's explain-icon handler through the static
 * dispatchExplainIconClick. Each click is first checked by ThrottleClickUtils using the default
 * interval.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.BindPhoneDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class BindPhoneExplainShowClickListener implements ThrottleClickListener {
    public final BindPhoneDialog dialog;

    public BindPhoneExplainShowClickListener(BindPhoneDialog bindPhoneDialog) {
        this.dialog = bindPhoneDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // Passes the dialog captured at construction and the clicked view to the static helper.
        BindPhoneDialog.dispatchExplainIconClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        // Returns whatever ThrottleClickUtils gives as its default for this listener; no custom
        // interval is set.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
