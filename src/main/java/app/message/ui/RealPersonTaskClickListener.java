/*
 * Wraps a ConversationListFragment, an ImTaskDispatcher and a target view for a click handled
 * through ThrottleClickUtils. When onThrottleClick runs, all three go, in that order, to the
 * static ConversationListFragment.forwardRealPersonTaskClick, with the clicked view appended as
 * the last argument.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import dispatch.ImTaskDispatcher;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class RealPersonTaskClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;
    public final ImTaskDispatcher taskDispatcher;
    /**
     * Captured once; independent of which view later reports the click.
     */
    public final View targetView;

    public RealPersonTaskClickListener(ConversationListFragment messageFragment, ImTaskDispatcher taskDispatcher, View view) {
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
        ConversationListFragment.forwardRealPersonTaskClick(this.fragment, this.taskDispatcher, this.targetView, view);
    }
}
