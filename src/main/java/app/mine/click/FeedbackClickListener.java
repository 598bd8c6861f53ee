/*
 * Connects a throttled click to FeedbackActivity: the activity is set once in the constructor,
 * onClick defers to ThrottleClickUtils, and onThrottleClick hands the activity and the view to the
 * static handleSubmitClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.FeedbackActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FeedbackClickListener implements ThrottleClickListener {

    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // onThrottleClick is not called from here; the helper receives this listener and the view.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        FeedbackActivity.handleSubmitClick(activity, view);
    }
}
