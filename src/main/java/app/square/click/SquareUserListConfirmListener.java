/*
 * Ties a view click to confirming the selection in a SquareUserListActivity. onClick hands the
 * view to ThrottleClickUtils.performThrottleClick, and only onThrottleClick calls
 * SquareUserListActivity.invokeConfirmSelection with the stored activity.
 */
package app.square.click;

import android.view.View;

import com.evdarex.sliao.ui.message.square.SquareUserListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class SquareUserListConfirmListener implements ThrottleClickListener {

    public final SquareUserListActivity activity;

    public SquareUserListConfirmListener(SquareUserListActivity activity) {
        this.activity = activity;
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
        // The activity is passed explicitly because the helper is static.
        SquareUserListActivity.invokeConfirmSelection(activity, view);
    }
}
