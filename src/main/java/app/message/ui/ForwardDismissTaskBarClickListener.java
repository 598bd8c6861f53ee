/*
 * Click listener for a conversation list fragment. onClick runs through
 * ThrottleClickUtils.performThrottleClick at the default interval, and a click let through reaches
 * onThrottleClick and then the fragment's static forwardDismissTaskBar.
 */
package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.ConversationListFragment;

/**
 * Throttled listener: only clicks accepted by ThrottleClickUtils at the default interval reach
 * forwardDismissTaskBar on the held list fragment.
 */
public final class ForwardDismissTaskBarClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;

    public ForwardDismissTaskBarClickListener(ConversationListFragment fragment) {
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
        // The static method takes the fragment as its first argument, so the held fragment is
        // passed explicitly along with the tapped view.
        ConversationListFragment.forwardDismissTaskBar(this.fragment, view);
    }
}
