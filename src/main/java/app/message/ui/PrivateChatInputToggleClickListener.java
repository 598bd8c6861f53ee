/*
 * Throttled click listener bound to one PrivateChatActivity. A click that ThrottleClickUtils lets
 * through calls the static forwardEmojiInput with that activity and the view, the same call
 * PrivateChatEmojiInputClickListener makes.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class PrivateChatInputToggleClickListener implements ThrottleClickListener {

    private final PrivateChatActivity activity;

    public PrivateChatInputToggleClickListener(PrivateChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval comes from the shared default, so this listener throttles like the others.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        PrivateChatActivity.forwardEmojiInput(activity, view);
    }
}
