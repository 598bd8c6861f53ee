/*
 * Click listener bound to a UserTaskObtainRewardDialog rather than an activity. onClick goes
 * through ThrottleClickUtils.performThrottleClick with the default interval. onThrottleClick hands
 * the stored dialog and the clicked view to the static handleConfirmClick.
 */
package app.ui.usertask;

import android.view.View;

import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserTaskRewardClickListener implements ThrottleClickListener {

    public final UserTaskObtainRewardDialog dialog;

    public UserTaskRewardClickListener(UserTaskObtainRewardDialog dialog) {
        this.dialog = dialog;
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
        UserTaskObtainRewardDialog.handleConfirmClick(dialog, view);
    }
}
