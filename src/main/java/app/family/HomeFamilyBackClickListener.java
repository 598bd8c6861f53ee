/*
 * Click listener that keeps the HomeFamilyActivity given at construction and, on each
 * onThrottleClick, passes it and the clicked view to the static
 * HomeFamilyActivity.dispatchOpenFamilySearch.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;

import app.util.ThrottleClickListener;

public final class HomeFamilyBackClickListener implements ThrottleClickListener {

    public final HomeFamilyActivity activity;

    public HomeFamilyBackClickListener(HomeFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        HomeFamilyActivity.dispatchOpenFamilySearch(activity, it);
    }
}
