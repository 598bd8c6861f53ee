/*
 * Forwards UserHomeActivity's report control to onReportClick; only onThrottleClick is declared,
 * so the interface's own onClick and interval govern how taps reach it.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.UserHomeActivity;

import app.util.ThrottleClickListener;

/**
 * Forwards a throttled click to UserHomeActivity.onReportClick.
 */
public final class UserHomeReportClickListener implements ThrottleClickListener {
    public final UserHomeActivity activity;

    public UserHomeReportClickListener(UserHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserHomeActivity.onReportClick(activity, v);
    }
}
