/*
 * Click listener tied to one CustomGPreviewActivity. onClick hands the view to
 * ThrottleClickUtils.performThrottleClick and uses the utility's default interval. The action, in
 * onThrottleClick, forwards the activity and the clicked view to the static
 * onHeartbeatClickStatic, not to the like handler.
 */
package app.ui.user;

import android.view.View;

import com.evdarex.sliao.ui.user.CustomGPreviewActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class CustomGPreviewHeartbeatClickListener implements ThrottleClickListener {

    public final CustomGPreviewActivity activity;

    public CustomGPreviewHeartbeatClickListener(CustomGPreviewActivity activity) {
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
        CustomGPreviewActivity.onHeartbeatClickStatic(activity, view);
    }
}
