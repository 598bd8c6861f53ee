package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.MessageFragment2;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click on a MessageFragment2. After ThrottleClickUtils lets it through, it calls
 * forwardFeedbackClick with that fragment and the clicked view.
 */
public final class MessageViewClickListener implements ThrottleClickListener {

    private final MessageFragment2 messageHelper;

    public MessageViewClickListener(MessageFragment2 messageHelper) {
        this.messageHelper = messageHelper;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MessageFragment2.forwardFeedbackClick(messageHelper, view);
    }
}
