/*
 * Routes clicks for a held RoomBoxDialog through ThrottleClickUtils instead of handling them
 * directly. The interval comes from defaultThrottleInterval. The throttled callback,
 * onThrottleClick, passes the dialog and view to RoomBoxDialog.explainClickBridge.
 */
package app.gamebox;

import android.view.View;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;

public final class BoxExplainClickListener
implements ThrottleClickListener {
    public final RoomBoxDialog box;

    public BoxExplainClickListener(RoomBoxDialog roomBoxDialog) {
        this.box = roomBoxDialog;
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
        RoomBoxDialog.explainClickBridge(this.box, view);
    }
}
