package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.ConversationListFragment;

/**
 * Throttled listener: clicks are filtered by ThrottleClickUtils with the default interval, and
 * accepted ones reach forwardMessageHelpClick on the held fragment.
 */
public final class ForwardMessageHelpClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;

    public ForwardMessageHelpClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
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
        ConversationListFragment.forwardMessageHelpClick(this.fragment, view);
    }
}
