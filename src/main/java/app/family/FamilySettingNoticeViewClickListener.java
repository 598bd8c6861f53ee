/*
 * Click listener that keeps the FamilySettingActivity and UserCard given at construction and, on
 * each onThrottleClick, passes that card and the clicked view to the activity's showFamilyNotice.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.model2.UserCard;
import app.util.ThrottleClickListener;

public final class FamilySettingNoticeViewClickListener implements ThrottleClickListener {

    public final FamilySettingActivity activity;
    public final UserCard item;

    public FamilySettingNoticeViewClickListener(FamilySettingActivity activity, UserCard item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.showFamilyNotice(item, it);
    }
}
