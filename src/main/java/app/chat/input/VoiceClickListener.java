/*
 * Throttled click handler for the call dialog's voice option, forwarding to
 * CallTypeDialog.onVoiceClick, which notifies the listener and dismisses.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class VoiceClickListener implements ThrottleClickListener {
	public final CallTypeDialog dialog;

	public VoiceClickListener(CallTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onThrottleClick(View view) {
		CallTypeDialog.onVoiceClick(this.dialog, view);
	}
}
