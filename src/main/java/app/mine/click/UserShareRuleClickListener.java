/*
 * Click listener for a UserShareActivity. Each tap that gets through is sent, with the held
 * activity and view, to the static UserShareActivity.onRuleClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.UserShareActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserShareRuleClickListener implements ThrottleClickListener {
    public final UserShareActivity activity;

    public UserShareRuleClickListener(UserShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Every tap goes through ThrottleClickUtils.performThrottleClick, which decides whether
        // onThrottleClick runs.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        UserShareActivity.onRuleClick(activity, view);
    }
}
