/*
 * Calls FamilySearchActivity.closeActivity with the clicked view from onThrottleClick, while
 * onClick gives this listener and the view to ThrottleClickUtils.performThrottleClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySearchActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilySearchCloseClick implements ThrottleClickListener {
    public final FamilySearchActivity activity;

    public FamilySearchCloseClick(FamilySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval is whatever ThrottleClickUtils.defaultThrottleInterval returns for this
        // listener; no value is set here.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        activity.closeActivity(view);
    }
}
