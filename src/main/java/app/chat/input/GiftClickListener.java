/*
 * Passes a throttled click on the gift button to GiftDiscountController.onGiftClick, which records
 * the click before calling the wrapped listener, if there is one.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class GiftClickListener implements ThrottleClickListener {
    public final View.OnClickListener listener;

    public GiftClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onThrottleClick(View v) {
        GiftDiscountController.onGiftClick(listener, v);
    }
}
