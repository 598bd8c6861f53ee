/*
 * Click listener for FamilyDetailActivity bound to one FamilyDetail.Visitor entry. onClick goes
 * through ThrottleClickUtils, and onThrottleClick passes that entry and the clicked view to
 * onMemberProfileClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;

import app.model2.FamilyDetail;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyDetailItemClickListener implements ThrottleClickListener {
    public final FamilyDetailActivity activity;
    /**
     * Fixed at construction, so every click on this listener reports the same entry.
     */
    public final FamilyDetail.Visitor item;

    public FamilyDetailItemClickListener(FamilyDetailActivity activity, FamilyDetail.Visitor item) {
        this.activity = activity;
        this.item = item;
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
        this.activity.onMemberProfileClick(this.item, view);
    }
}
