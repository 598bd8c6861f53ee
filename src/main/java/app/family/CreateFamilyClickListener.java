/*
 * Click listener that keeps the CreateFamilyActivity given at construction and, on each
 * onThrottleClick, passes the clicked view to that activity's onAvatarClick.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.CreateFamilyActivity;

import app.util.ThrottleClickListener;

public final class CreateFamilyClickListener implements ThrottleClickListener {

    public final CreateFamilyActivity activity;

    public CreateFamilyClickListener(CreateFamilyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View it) {
        activity.onAvatarClick(it);
    }
}
