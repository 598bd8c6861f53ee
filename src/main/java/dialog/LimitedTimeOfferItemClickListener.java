/*
 * Handles adapter item clicks in the limited-time recharge offer dialog. onItemClick sends each
 * click to ClickThrottle.throttleClick, and accepted clicks come back through onThrottledClick.
 * That method passes the adapter, view and position to the dialog's static dispatchItemClick.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;

public final class LimitedTimeOfferItemClickListener implements ThrottledClickHandler {
    /**
     * The dialog that receives every accepted item click. It is set once in the constructor.
     */
    public final LimitedTimeOfferRechargeDialog dialog;

    public LimitedTimeOfferItemClickListener(LimitedTimeOfferRechargeDialog limitedTimeOfferRechargeDialog) {
        this.dialog = limitedTimeOfferRechargeDialog;
    }

    @Override // app.util.ThrottledClickHandler
    public final void onThrottledClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Passes the position unchanged, so it indexes the same adapter that raised the click.
        LimitedTimeOfferRechargeDialog.dispatchItemClick(this.dialog, adapter, view, position);
    }

    @Override // app.util.ThrottledClickHandler
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Called by the adapter for a tap on a row. It only passes the adapter, view and position
        // to ClickThrottle instead of handling them itself.
        ClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override // app.util.ThrottledClickHandler
    public int getThrottleInterval() {
        // Uses ClickThrottle's default interval, the one paired with ThrottledClickHandler rather
        // than ThrottleClickUtils.
        return ClickThrottle.getDefaultInterval(this);
    }
}
