/*
 * Binds one message payload and its MessageItemClickListener to a view click. onClick hands the
 * view to ThrottleClickUtils.performThrottleClick, and starting a chat runs only from
 * onThrottleClick, which passes both stored values and the view to
 * MessageItemClickListener.invokeStartChat.
 */
package app.square.click;

import android.view.View;

import com.evdarex.sliao.ui.message.square.MessageItemClickListener;

import payload.BasePayload;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class SquareChatStartChatListener implements ThrottleClickListener {

    public final MessageItemClickListener adapterActivity;
    /**
     * Final, so the chat always opens for the payload given at construction.
     */
    public final BasePayload item;

    public SquareChatStartChatListener(MessageItemClickListener adapterActivity, BasePayload item) {
        this.adapterActivity = adapterActivity;
        this.item = item;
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
        MessageItemClickListener.invokeStartChat(adapterActivity, item, view);
    }
}
