package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;

/**
 * Binds only the activity. No item is captured, and each click just hands over the view.
 * Meant for the create-family text view; it tries to create a family.
 */
public final class HomeFamilyCreateTextClickListener implements ThrottleClickListener {

    public final HomeFamilyActivity activity;

    public HomeFamilyCreateTextClickListener(HomeFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.tryCreateFamily();
    }
}
