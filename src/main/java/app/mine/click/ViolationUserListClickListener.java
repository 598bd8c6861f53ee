/*
 * Click listener for a ViolationUserListActivity. Each tap that gets through is forwarded, with
 * the activity and view, to the static ViolationUserListActivity.handleClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.ViolationUserListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ViolationUserListClickListener implements ThrottleClickListener {
    public final ViolationUserListActivity activity;

    public ViolationUserListClickListener(ViolationUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Nothing is done here directly; ThrottleClickUtils.performThrottleClick decides whether
        // onThrottleClick is called.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        ViolationUserListActivity.handleClick(activity, view);
    }
}
