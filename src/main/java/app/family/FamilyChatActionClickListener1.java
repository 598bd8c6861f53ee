package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.MessageItemListener;

import payload.BasePayload;
import app.util.ThrottleClickListener;

/**
 * Binds one message listener and payload to the avatar click. Both are fixed at construction and
 * passed on unchanged.
 */
public final class FamilyChatActionClickListener1 implements ThrottleClickListener {

    public final MessageItemListener chatActivity;
    public final BasePayload member;

    public FamilyChatActionClickListener1(MessageItemListener chatActivity, BasePayload member) {
        this.chatActivity = chatActivity;
        this.member = member;
    }

    @Override
    public final void onThrottleClick(View it) {
        MessageItemListener.onAvatarClick(chatActivity, member, it);
    }
}
