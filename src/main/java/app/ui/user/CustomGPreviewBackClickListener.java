/*
 * Sends clicks to CustomGPreviewActivity.onBackClickStatic for the activity given at construction.
 * onClick does not act by itself: it passes the view and this listener to
 * ThrottleClickUtils.performThrottleClick.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.CustomGPreviewActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CustomGPreviewBackClickListener implements ThrottleClickListener {
    public final CustomGPreviewActivity activity;
    public CustomGPreviewBackClickListener(CustomGPreviewActivity activity) {
        this.activity = activity;
    }
    @Override public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }
    @Override public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }
    /**
     * The forwarding step: it hands the stored activity and the clicked view to the activity's
     * static handler.
     */
    @Override public final void onThrottleClick(View v) {
        CustomGPreviewActivity.onBackClickStatic(activity, v);
    }
}
