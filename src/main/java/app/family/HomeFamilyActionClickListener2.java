package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;

/**
 * Binds only the activity. No item is captured, so every click is handled the same way.
 */
public final class HomeFamilyActionClickListener2 implements ThrottleClickListener {

    public final HomeFamilyActivity activity;

    public HomeFamilyActionClickListener2(HomeFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.tryCreateFamily();
    }
}
