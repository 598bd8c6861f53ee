/*
 * Forwards service clicks to UsbSeecureTipsDialog.dispatchServiceClick for the dialog given at
 * construction, using the shared throttled-click helpers instead of calling the dialog from
 * onClick.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.UsbSeecureTipsDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class TipsServiceClickListener implements ThrottleClickListener {
    
    public final UsbSeecureTipsDialog tipsDialog;
    
    public TipsServiceClickListener(UsbSeecureTipsDialog tipsDialog) {
        this.tipsDialog = tipsDialog;
    }
    
    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // The click and this listener go to ThrottleClickUtils.performThrottleClick, and only
        // onThrottleClick reaches the dialog.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        UsbSeecureTipsDialog.dispatchServiceClick(tipsDialog, v);
    }
}
