/*
 * Connects a button in the exchange-card gift-bag dialog to the dialog's static
 * dispatchConfirmClick. Clicks go through ThrottleClickUtils with its default interval before they
 * are forwarded.
 */
package dialog;

import android.view.View;

import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExchangeCardGiftBagClickListener implements ThrottleClickListener {
    /**
     * Fixed at construction. Every forwarded click targets this dialog instance.
     */
    public final ExchangeCardGiftBagDialog dialog;

    public ExchangeCardGiftBagClickListener(ExchangeCardGiftBagDialog exchangeCardGiftBagDialog) {
        this.dialog = exchangeCardGiftBagDialog;
    }

    @Override // app.util.ThrottleClickListener
    public final void onThrottleClick(View view) {
        // The static helper receives the stored dialog and the clicked view.
        ExchangeCardGiftBagDialog.dispatchConfirmClick(this.dialog, view);
    }

    @Override // app.util.ThrottleClickListener
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Leaves timing to ThrottleClickUtils.performThrottleClick, which calls back
        // onThrottleClick only for clicks it accepts.
        ThrottleClickUtils.performThrottleClick(this, view);
    }
}
