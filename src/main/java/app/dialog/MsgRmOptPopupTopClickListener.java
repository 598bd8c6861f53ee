/*
 * Handles the top entry of a MsgRmOptPopup. Clicks pass through
 * ThrottleClickUtils.performThrottleClick, and the interval is ThrottleClickUtils' default.
 * onThrottleClick then hands the final popup reference and the view to the static
 * MsgRmOptPopup.handleTopClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.MsgRmOptPopup;

public final class MsgRmOptPopupTopClickListener implements ThrottleClickListener {
    public final MsgRmOptPopup popup;

    public MsgRmOptPopupTopClickListener(MsgRmOptPopup popup) {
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
        MsgRmOptPopup.handleTopClick(this.popup, v);
    }
}
