/*
 * Throttled click handler for the call dialog's cancel button, forwarding each click to
 * CallTypeDialog.onCancelClick, which dismisses it.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class CancelClickListener implements ThrottleClickListener {
	public final CallTypeDialog dialog;

	public CancelClickListener(CallTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onThrottleClick(View view) {
		CallTypeDialog.onCancelClick(this.dialog, view);
	}
}
