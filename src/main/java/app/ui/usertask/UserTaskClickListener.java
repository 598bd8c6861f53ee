/*
 * Click listener for the header of a UserTaskActivity. onClick passes the view to
 * ThrottleClickUtils.performThrottleClick with the default interval. onThrottleClick forwards the
 * stored activity and the clicked view to the static UserTaskActivity.handleHeaderClick.
 */
package app.ui.usertask;

import android.view.View;

import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserTaskClickListener implements ThrottleClickListener {

    public final UserTaskActivity activity;

    public UserTaskClickListener(UserTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        UserTaskActivity.handleHeaderClick(activity, view);
    }
}
