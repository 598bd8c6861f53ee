/*
 * Click listener that keeps the CreateFamilyActivity given at construction and, on each
 * onThrottleClick, passes the clicked view to that activity's onConfirmClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.CreateFamilyActivity;

import app.util.ThrottleClickListener;

public final class CreateFamilyBackClickListener implements ThrottleClickListener {

    public final CreateFamilyActivity activity;

    public CreateFamilyBackClickListener(CreateFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.onConfirmClick(it);
    }
}
