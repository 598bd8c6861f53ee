/*
 * Binds one conversation list item to ConversationListFragment.onAvatarTaskClick, passing the
 * item's task dispatcher, a view captured when the listener was built, and the view actually
 * clicked.
 */
package app.message.ui;

import android.view.View;

import dispatch.ImTaskDispatcher;
import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.message.ConversationListFragment;

public final class AvatarTaskHandlerClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;
    public final ImTaskDispatcher item;
    /**
     * Captured at construction and distinct from the clicked view parameter, which shadows it
     * inside onThrottleClick.
     */
    public final View view;

    public AvatarTaskHandlerClickListener(ConversationListFragment fragment, ImTaskDispatcher item, View view) {
        this.fragment = fragment;
        this.item = item;
        this.view = view;
    }

    @Override
    public final void onThrottleClick(View view) {
        // Argument order is dispatcher, captured view, then clicked view.
        fragment.onAvatarTaskClick(item, this.view, view);
    }
}
