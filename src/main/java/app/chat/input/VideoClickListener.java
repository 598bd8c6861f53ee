/*
 * Throttled click handler for the call dialog's video option, forwarding to
 * CallTypeDialog.onVideoClick, which notifies the listener and dismisses.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class VideoClickListener implements ThrottleClickListener {
	public final CallTypeDialog dialog;

	public VideoClickListener(CallTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onThrottleClick(View view) {
		CallTypeDialog.onVideoClick(this.dialog, view);
	}
}
