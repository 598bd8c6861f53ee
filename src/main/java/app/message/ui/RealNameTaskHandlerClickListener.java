/*
 * Counterpart to RealNameTaskClickListener that calls onRealNameTaskClick directly on the stored
 * fragment rather than through the static forwarder. The dispatcher becomes the first argument.
 * Android's onClick only hands the event to ThrottleClickUtils.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import dispatch.ImTaskDispatcher;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Holds fragment, dispatcher and target view. The stored targetView and the clicked view are
 * passed separately to onRealNameTaskClick.
 */
public final class RealNameTaskHandlerClickListener implements ThrottleClickListener {
    /**
     * Receiver of onRealNameTaskClick; fixed at construction.
     */
    public final ConversationListFragment fragment;
    public final ImTaskDispatcher taskDispatcher;
    /**
     * Stays the same across clicks, even if the listener is set on another view.
     */
    public final View targetView;

    public RealNameTaskHandlerClickListener(ConversationListFragment fragment, ImTaskDispatcher taskDispatcher, View view) {
        this.fragment = fragment;
        this.taskDispatcher = taskDispatcher;
        this.targetView = view;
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
        this.fragment.onRealNameTaskClick(this.taskDispatcher, this.targetView, view);
    }
}
