/*
 * Handles the delete entry of a MsgOptPopup. onClick goes through
 * ThrottleClickUtils.performThrottleClick using ThrottleClickUtils' default interval.
 * onThrottleClick hands the popup kept since construction, and the view, to the static
 * MsgOptPopup.handleDeleteClick.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.MsgOptPopup;

public final class MsgOptPopupDeleteClickListener implements ThrottleClickListener {
    public final MsgOptPopup popup;

    public MsgOptPopupDeleteClickListener(MsgOptPopup popup) {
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
        MsgOptPopup.handleDeleteClick(this.popup, v);
    }
}
