package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.ConversationListFragment;

/**
 * Throttled listener: clicks are filtered by ThrottleClickUtils with the default interval, and
 * accepted ones reach forwardSettingsClick on the held fragment.
 */
public final class MessageFragmentTapHandler implements ThrottleClickListener {
    public final ConversationListFragment fragment;

    public MessageFragmentTapHandler(ConversationListFragment fragment) {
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
        ConversationListFragment.forwardSettingsClick(this.fragment, view);
    }
}
