/*
 * Listener holding a ConversationListFragment, an ImTaskDispatcher and a target view. Its onClick
 * defers to ThrottleClickUtils.performThrottleClick, and onThrottleClick sends the three stored
 * values plus the clicked view to the static ConversationListFragment.forwardRegisterTaskClick;
 * nothing in this class inspects or changes them.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import dispatch.ImTaskDispatcher;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RegisterTaskClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;
    public final ImTaskDispatcher taskDispatcher;
    /**
     * Kept distinct from the view argument of onThrottleClick.
     */
    public final View targetView;

    public RegisterTaskClickListener(ConversationListFragment messageFragment, ImTaskDispatcher taskDispatcher, View view) {
        this.fragment = messageFragment;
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
        ConversationListFragment.forwardRegisterTaskClick(this.fragment, this.taskDispatcher, this.targetView, view);
    }
}
