/*
 * Click listener tied to one holder and message that routes clicks through throttling helpers
 * before passing them to MessageItemHolder.handleClick.
 */
package chat.holder;

import android.view.View;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;
import payload.BasePayload;

/**
 * 消息点击防抖动监听器，用于处理消息项的点击事件
 */
public final class MessageClickListener implements ThrottleClickListener {
    public final MessageItemHolder holder;
    public final BasePayload message;

    public MessageClickListener(MessageItemHolder holder, BasePayload message) {
        this.holder = holder;
        this.message = message;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // The view goes to the throttling helper instead of being handled here; the actual action
        // is in onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View v) {
        MessageItemHolder.handleClick(holder, message, v);
    }
}
