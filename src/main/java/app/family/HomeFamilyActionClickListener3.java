package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;

/**
 * Binds only the activity. No item is captured, and each click just hands over the view.
 */
public final class HomeFamilyActionClickListener3 implements ThrottleClickListener {

    public final HomeFamilyActivity activity;

    public HomeFamilyActionClickListener3(HomeFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.tryCreateFamily();
    }
}
