/*
 * Forwards clicks to MsgRmOptPopup.handleCancelClick for the popup given at construction, using
 * the shared throttled-click helpers instead of calling the popup from onClick.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.MsgRmOptPopup;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MsgRmOptClickListener implements ThrottleClickListener {
    
    public final MsgRmOptPopup popup;
    
    public MsgRmOptClickListener(MsgRmOptPopup popup) {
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
        MsgRmOptPopup.handleCancelClick(popup, v);
    }
}
