/*
 * Item-click handler for the task list of a UserTaskActivity. onItemClick passes the adapter, view
 * and position to ClickThrottle.throttleClick, using ClickThrottle's default interval.
 * onThrottledClick forwards the stored activity and the same three arguments to the static
 * UserTaskActivity.handleItemClick, so the handler can look up the tapped row by position.
 */
package app.ui.usertask;

import android.view.View;

import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.util.ClickThrottle;
import app.util.ThrottledClickHandler;

public final class UserTaskItemClickListener implements ThrottledClickHandler {

    public final UserTaskActivity activity;

    public UserTaskItemClickListener(UserTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ClickThrottle.throttleClick(this, adapter, view, position);
    }

    @Override
    public final void onThrottledClick(BaseQuickAdapter adapter, View view, int position) {
        UserTaskActivity.handleItemClick(activity, adapter, view, position);
    }

    @Override
    public int getThrottleInterval() {
        return ClickThrottle.getDefaultInterval(this);
    }
}
