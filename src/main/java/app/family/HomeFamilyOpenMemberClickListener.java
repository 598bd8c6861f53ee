/*
 * Forwards a click to the static HomeFamilyActivity.dispatchOpenMemberUser, passing the activity,
 * one family visitor and the clicked view.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.model2.FamilyDetail;
import app.util.ThrottleClickListener;

/**
 * Holds the activity and visitor fixed at construction. The handling itself lives in
 * HomeFamilyActivity.
 */
public final class HomeFamilyOpenMemberClickListener implements ThrottleClickListener {

    public final HomeFamilyActivity activity;
    public final FamilyDetail.Visitor item;

    public HomeFamilyOpenMemberClickListener(HomeFamilyActivity activity, FamilyDetail.Visitor item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onThrottleClick(View it) {
        // Both fields are final, so this listener always acts on the visitor it was built with;
        // pointing at another visitor needs a new listener.
        HomeFamilyActivity.dispatchOpenMemberUser(activity, item, it);
    }
}
