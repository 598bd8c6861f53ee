/*
 * Routes clicks for a held TreasureBoxRecordDialog through ThrottleClickUtils instead of handling
 * them directly. The interval comes from defaultThrottleInterval. The throttled callback,
 * onThrottleClick, passes the dialog and view to TreasureBoxRecordDialog.dismissDialog.
 */
package app.gamebox;

import android.view.View;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class BoxNoticeClickListener
implements ThrottleClickListener {
    public final TreasureBoxRecordDialog box;

    public BoxNoticeClickListener(TreasureBoxRecordDialog treasureBoxRecordDialog) {
        this.box = treasureBoxRecordDialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        TreasureBoxRecordDialog.dismissDialog(this.box, view);
    }
}
