package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilySettingActivity;

import app.model2.UserCard;
import app.util.ThrottleClickListener;

/**
 * Keeps the activity and user card given at construction. The clicked view is added only when the
 * click arrives.
 * Opens the notice editor, as the notice row does for tag 0 (the patriarch).
 */
public final class FamilySettingPatriarchNoticeClickListener implements ThrottleClickListener {

    public final FamilySettingActivity activity;
    public final UserCard item;

    public FamilySettingPatriarchNoticeClickListener(FamilySettingActivity activity, UserCard item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.editFamilyNoticeAsPatriarch(item, it);
    }
}
