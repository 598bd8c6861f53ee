/*
 * Listener that forwards a click to FamilyChatActivity.onKeyboardClick; onClick passes the click
 * to ThrottleClickUtils.performThrottleClick together with this object, and the forwarding itself
 * sits in onThrottleClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyChatActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyChatKeyboardClick implements ThrottleClickListener {
    public final FamilyChatActivity activity;

    public FamilyChatKeyboardClick(FamilyChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Uses the shared default interval that ThrottleClickUtils computes for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.onKeyboardClick(view);
    }
}
