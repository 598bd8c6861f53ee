/*
 * onClick hands this listener and the view to ThrottleClickUtils.performThrottleClick, and
 * getThrottleInterval returns ThrottleClickUtils' default. The final public widget field holds the
 * RoomGiftDialog. Most listeners in this package call a static helper, but onThrottleClick here
 * calls an instance method on that dialog.
 */
package app.dialog;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.widget.RoomGiftDialog;

/**
 * Forwards throttled clicks to RoomGiftDialog.onSendUserSelectClick for the dialog given at
 * construction.
 */
public final class RoomGiftSendUserSelectClickListener implements ThrottleClickListener {
    public final RoomGiftDialog widget;

    public RoomGiftSendUserSelectClickListener(RoomGiftDialog roomGiftDialog) {
        this.widget = roomGiftDialog;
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
        this.widget.onSendUserSelectClick(v);
    }
}
