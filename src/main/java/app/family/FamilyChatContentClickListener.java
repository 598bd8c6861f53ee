/*
 * Click listener bound to one chat message item: it keeps the MessageItemListener and the
 * BasePayload given at construction, and each onThrottleClick hands both, with the clicked view,
 * to the static MessageItemListener.onContentClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.MessageItemListener;

import payload.BasePayload;
import app.util.ThrottleClickListener;

public final class FamilyChatContentClickListener implements ThrottleClickListener {

    public final MessageItemListener chatActivity;
    public final BasePayload member;

    public FamilyChatContentClickListener(MessageItemListener chatActivity, BasePayload member) {
        this.chatActivity = chatActivity;
        this.member = member;
    }

    @Override
    public final void onThrottleClick(View it) {
        MessageItemListener.onContentClick(chatActivity, member, it);
    }
}
