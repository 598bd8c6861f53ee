/*
 * Throttled click handler for the gift dialog's confirm area, passing each click to
 * GiftDetailDialog.onConfirmClick for sending or dismissal.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class GiftConfirmClickListener implements ThrottleClickListener {
	public final GiftDetailDialog dialog;

	public GiftConfirmClickListener(GiftDetailDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onThrottleClick(View view) {
		GiftDetailDialog.onConfirmClick(this.dialog, view);
	}
}
