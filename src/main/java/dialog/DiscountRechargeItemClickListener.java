package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util.ItemChildClickThrottle;
import app.util.ThrottledItemChildClickHandler;

/**
 * Sends item clicks from a BaseRadioAdapter to the discount recharge dialog. It uses
 * ItemChildClickThrottle and ThrottledItemChildClickHandler, not the ClickThrottle pair, so its interval comes
 * from getIntervalMillis.
 */
public final class DiscountRechargeItemClickListener implements ThrottledItemChildClickHandler {
    public final DiscountRechargeDialog dialog;

    public DiscountRechargeItemClickListener(DiscountRechargeDialog discountRechargeDialog) {
        this.dialog = discountRechargeDialog;
    }

    @Override // app.util.ThrottledItemChildClickHandler
    public final void onThrottledClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        DiscountRechargeDialog.dispatchItemClick(this.dialog, adapter, view, position);
    }

    @Override // app.util.ThrottledItemChildClickHandler
    public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        ItemChildClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override // app.util.ThrottledItemChildClickHandler
    public int getIntervalMillis() {
        return ItemChildClickThrottle.getDefaultInterval(this);
    }
}
