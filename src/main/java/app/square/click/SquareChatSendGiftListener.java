/*
 * Binds one message payload and its MessageItemClickListener to a view click. onClick hands the
 * view to ThrottleClickUtils.performThrottleClick, and the gift action runs only from
 * onThrottleClick, which passes both stored values and the view to
 * MessageItemClickListener.invokeSendGiftToUser.
 */
package app.square.click;

import android.view.View;

import com.evdarex.sliao.ui.message.square.MessageItemClickListener;

import payload.BasePayload;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class SquareChatSendGiftListener implements ThrottleClickListener {

    public final MessageItemClickListener adapterActivity;
    /**
     * Both fields are final, so a listener always acts on the payload it was built with.
     */
    public final BasePayload item;

    public SquareChatSendGiftListener(MessageItemClickListener adapterActivity, BasePayload item) {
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
        MessageItemClickListener.invokeSendGiftToUser(adapterActivity, item, view);
    }
}
