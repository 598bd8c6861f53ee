package app.message.ui;

import android.view.View;

import dispatch.ImTaskDispatcher;
import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.message.ConversationListFragment;

/**
 * Throttled click for one message item, sent to the fragment's basic information task handler.
 */
public final class BaseInfoTaskHandlerClickListener implements ThrottleClickListener {
    /**
     * Every click from this listener reaches this one fragment.
     */
    public final ConversationListFragment fragment;
    /**
     * Passed unchanged to the fragment, so each list item needs its own listener instance.
     */
    public final ImTaskDispatcher item;
    /**
     * Captured at construction; inside onThrottleClick the clicked view parameter shadows it, so
     * this.view is needed.
     */
    public final View view;

    public BaseInfoTaskHandlerClickListener(ConversationListFragment fragment, ImTaskDispatcher item, View view) {
        this.fragment = fragment;
        this.item = item;
        this.view = view;
    }

    @Override
    public final void onThrottleClick(View view) {
        // Argument order is dispatcher, captured view, then clicked view, matching
        // AvatarTaskHandlerClickListener.
        fragment.onBaseInfoTaskClick(item, this.view, view);
    }
}
