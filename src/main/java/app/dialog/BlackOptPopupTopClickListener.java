/*
 * Sends taps on a BlackOptPopup's top action onward. onClick hands this listener and the view to
 * ThrottleClickUtils.performThrottleClick, and getThrottleInterval returns ThrottleClickUtils'
 * default interval. onThrottleClick then acts on the popup fixed at construction.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.BlackOptPopup;

public final class BlackOptPopupTopClickListener implements ThrottleClickListener {
    public final BlackOptPopup popup;

    public BlackOptPopupTopClickListener(BlackOptPopup popup) {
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
        // The popup and the view are handed to the static forwardTopClick.
        BlackOptPopup.forwardTopClick(this.popup, v);
    }
}
