package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;

/**
 * Binds only the activity. No item is captured, so every click is handled the same way.
 * Meant for the create button of the empty list view; it tries to create a family.
 */
public final class HomeFamilyEmptyCreateClickListener implements ThrottleClickListener {

    public final HomeFamilyActivity activity;

    public HomeFamilyEmptyCreateClickListener(HomeFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.tryCreateFamily();
    }
}
