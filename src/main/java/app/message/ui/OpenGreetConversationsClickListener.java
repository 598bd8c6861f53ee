/*
 * Connects a view's click to one ConversationListFragment. Android calls onClick, which hands the
 * event to ThrottleClickUtils; the fragment method is reached only from onThrottleClick, which
 * passes it the clicked view.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to ConversationListFragment.openGreetConversations with the fragment
 * given at construction.
 */
public final class OpenGreetConversationsClickListener implements ThrottleClickListener {
    /**
     * Set once; the same fragment receives every click this listener handles.
     */
    public final ConversationListFragment fragment;

    public OpenGreetConversationsClickListener(ConversationListFragment fragment) {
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
        this.fragment.openGreetConversations(view);
    }
}
