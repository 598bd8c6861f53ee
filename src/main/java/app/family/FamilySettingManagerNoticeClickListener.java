package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.model2.UserCard;
import app.util.ThrottleClickListener;

/**
 * Keeps the activity and user card from construction. They are handed over with the clicked view,
 * unchanged.
 * Opens the notice editor, as the notice row does for tag 1 (a manager).
 */
public final class FamilySettingManagerNoticeClickListener implements ThrottleClickListener {

    public final FamilySettingActivity activity;
    public final UserCard item;

    public FamilySettingManagerNoticeClickListener(FamilySettingActivity activity, UserCard item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.editFamilyNoticeAsManager(item, it);
    }
}
