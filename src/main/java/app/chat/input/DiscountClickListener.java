/*
 * Throttled click handler for the call dialog's discount area, routing each click through
 * CallTypeDialog.onDiscountClick to the VIP page.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class DiscountClickListener implements ThrottleClickListener {
	public final CallTypeDialog dialog;

	public DiscountClickListener(CallTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onThrottleClick(View view) {
		CallTypeDialog.onDiscountClick(this.dialog, view);
	}
}
