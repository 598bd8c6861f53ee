/*
 * Click listener for FamilyApplyListActivity that carries a status TextView. onClick goes through
 * ThrottleClickUtils, and onThrottleClick hands both that TextView and the clicked view to
 * onSelectModeToggled.
 */
package app.family;

import android.view.View;
import android.widget.TextView;

import com.evdarex.sliao.ui.message.family.FamilyApplyListActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyApplyStatusClickListener implements ThrottleClickListener {
    public final FamilyApplyListActivity activity;
    /**
     * Fixed at construction, so each listener always reports the same TextView, whichever view was
     * clicked.
     */
    public final TextView statusView;

    public FamilyApplyStatusClickListener(FamilyApplyListActivity activity, TextView statusView) {
        this.activity = activity;
        this.statusView = statusView;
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
        this.activity.onSelectModeToggled(this.statusView, view);
    }
}
