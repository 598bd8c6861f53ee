/*
 * Ties a view click to the chat-rule action of a SquareChatActivity. onClick hands the view to
 * ThrottleClickUtils.performThrottleClick, and only onThrottleClick calls
 * SquareChatActivity.invokeShowChatRule with the stored activity.
 */
package app.square.click;

import android.view.View;

import com.evdarex.sliao.ui.message.square.SquareChatActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class SquareChatShowChatRuleListener implements ThrottleClickListener {

    public final SquareChatActivity activity;

    public SquareChatShowChatRuleListener(SquareChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        // The activity is passed explicitly because the helper is static.
        SquareChatActivity.invokeShowChatRule(activity, view);
    }
}
