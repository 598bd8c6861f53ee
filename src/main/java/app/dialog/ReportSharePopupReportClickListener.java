/*
 * Handles the report entry of a ReportSharePopup. Taps go through
 * ThrottleClickUtils.performThrottleClick, and getThrottleInterval returns ThrottleClickUtils'
 * default. onThrottleClick gives the popup held since construction, and the view, to the static
 * ReportSharePopup.dispatchReportClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.ReportSharePopup;

public final class ReportSharePopupReportClickListener implements ThrottleClickListener {
    public final ReportSharePopup popup;

    public ReportSharePopupReportClickListener(ReportSharePopup popup) {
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
        ReportSharePopup.dispatchReportClick(this.popup, v);
    }
}
