package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.MessageFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click on a MessageFragment. After ThrottleClickUtils lets it through, it calls
 * forwardFeedbackClick with that fragment and the clicked view.
 */
public final class MessageViewClickListener implements ThrottleClickListener {

    private final MessageFragment messageHelper;

    public MessageViewClickListener(MessageFragment messageHelper) {
        this.messageHelper = messageHelper;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.getThrottleInterval(this);
    }

    @Override public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MessageFragment.forwardFeedbackClick(messageHelper, view);
    }
}
