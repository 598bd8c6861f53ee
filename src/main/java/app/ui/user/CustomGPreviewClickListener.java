/*
 * Click listener bound to one CustomGPreviewActivity. onClick passes the view to
 * ThrottleClickUtils.performThrottleClick, and getThrottleInterval takes its value from the
 * utility's default. The action itself, in onThrottleClick, calls the activity's static
 * onLikeClickStatic with the stored activity and the clicked view.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.CustomGPreviewActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CustomGPreviewClickListener implements ThrottleClickListener {

    public final CustomGPreviewActivity activity;

    public CustomGPreviewClickListener(CustomGPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        CustomGPreviewActivity.onLikeClickStatic(activity, view);
    }
}
