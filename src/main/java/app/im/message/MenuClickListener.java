/*
 * Click listener with the same shape as CardClickListener. Taps go through
 * ThrottleClickUtils.performThrottleClick with the default interval, and onThrottleClick forwards
 * the stored user id and the view to the owner's finishSelfAudioClick.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MenuClickListener implements ThrottleClickListener {
    public final CallStateMessageProvider owner;
    public final long userId;

    public MenuClickListener(CallStateMessageProvider owner, long userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        owner.finishSelfAudioClick(userId, v);
    }
}
