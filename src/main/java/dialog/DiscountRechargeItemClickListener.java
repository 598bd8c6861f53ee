package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util.ClickThrottle2;
import app.util.ThrottledClickHandler2;

/**
 * Sends item clicks from a BaseRadioAdapter to the discount recharge dialog. It uses
 * ClickThrottle2 and ThrottledClickHandler2, not the ClickThrottle pair, so its interval comes
 * from getIntervalMillis.
 */
public final class DiscountRechargeItemClickListener implements ThrottledClickHandler2 {
    public final DiscountRechargeDialog dialog;

    public DiscountRechargeItemClickListener(DiscountRechargeDialog discountRechargeDialog) {
        this.dialog = discountRechargeDialog;
    }

    @Override // app.util.ThrottledClickHandler2
    public final void onThrottledClick(BaseQuickAdapter<?, ?> baseRadioAdapter, View view, int i) {
        DiscountRechargeDialog.dispatchItemClick(this.dialog, baseRadioAdapter, view, i);
    }

    @Override // app.util.ThrottledClickHandler2
    public void onItemChildClick(BaseQuickAdapter<?, ?> baseRadioAdapter, View view, int i) {
        ClickThrottle2.throttleClick(this, baseRadioAdapter, view, i);
    }

    @Override // app.util.ThrottledClickHandler2
    public int getIntervalMillis() {
        return ClickThrottle2.getDefaultInterval(this);
    }
}
