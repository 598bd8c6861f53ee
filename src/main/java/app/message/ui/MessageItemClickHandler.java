/*
 * Throttled click handler for one task entry: onClick hands clicks to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick calls
 * ConversationListFragment.dispatchRewardTaskClick with the fragment, task item and item view
 * captured at construction.
 */
package app.message.ui;

import android.view.View;

import app.task.TaskItem;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.ConversationListFragment;

public final class MessageItemClickHandler implements ThrottleClickListener {
    public final ConversationListFragment fragment;
    public final TaskItem taskItem;
    public final View itemView;

    public MessageItemClickHandler(ConversationListFragment fragment, TaskItem taskItem, View itemView) {
        this.fragment = fragment;
        this.taskItem = taskItem;
        this.itemView = itemView;
    }

    @Override
    public int getThrottleInterval() {
        // The utility's default interval for this listener is returned unchanged.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        // itemView is the view fixed at construction, while view is the one that delivered this
        // click; both are passed on, and they differ when this listener is attached to some other
        // view.
        ConversationListFragment.dispatchRewardTaskClick(this.fragment, this.taskItem, this.itemView, view);
    }
}
