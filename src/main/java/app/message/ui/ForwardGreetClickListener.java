/*
 * Turns clicks into throttled calls: onClick hands each click and this listener to
 * ThrottleClickUtils.performThrottleClick, and the onThrottleClick callback forwards the view to
 * ConversationListFragment.forwardGreetClick with the held fragment.
 */
package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.ConversationListFragment;

public final class ForwardGreetClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;

    public ForwardGreetClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getThrottleInterval() {
        // No interval is chosen here; the utility's default for this listener is returned as is.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        ConversationListFragment.forwardGreetClick(this.fragment, view);
    }
}
