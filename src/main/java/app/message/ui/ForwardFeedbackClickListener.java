package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click on a ConversationListFragment. After ThrottleClickUtils lets it through, it calls
 * forwardFeedbackClick with that fragment and the clicked view.
 */
public final class ForwardFeedbackClickListener implements ThrottleClickListener {

    private final ConversationListFragment messageHelper;

    public ForwardFeedbackClickListener(ConversationListFragment messageHelper) {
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
        ConversationListFragment.forwardFeedbackClick(messageHelper, view);
    }
}
