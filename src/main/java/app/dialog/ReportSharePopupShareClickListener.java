/*
 * Handles the share entry of a ReportSharePopup. onClick is routed through
 * ThrottleClickUtils.performThrottleClick with ThrottleClickUtils' default interval.
 * onThrottleClick passes the final popup reference and the view to the static
 * ReportSharePopup.dispatchShareClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.ReportSharePopup;

public final class ReportSharePopupShareClickListener implements ThrottleClickListener {
    public final ReportSharePopup popup;

    public ReportSharePopupShareClickListener(ReportSharePopup popup) {
        this.popup = popup;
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
        ReportSharePopup.dispatchShareClick(this.popup, v);
    }
}
