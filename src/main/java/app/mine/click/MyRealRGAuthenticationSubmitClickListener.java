/*
 * Links a submit tap on MyRealRGAuthenticationActivity to the throttle. onClick never calls the
 * activity; it forwards the tap to ThrottleClickUtils, and onThrottleClick is the only path into
 * the activity.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyRealRGAuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click handler for MyRealRGAuthenticationActivity. It passes the activity and clicked
 * view to the static dispatchSubmitClick.
 */
public final class MyRealRGAuthenticationSubmitClickListener implements ThrottleClickListener {

    public final MyRealRGAuthenticationActivity activity;

    public MyRealRGAuthenticationSubmitClickListener(MyRealRGAuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The listener sets no interval of its own; it asks ThrottleClickUtils for the default,
        // passing itself.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyRealRGAuthenticationActivity.dispatchSubmitClick(activity, view);
    }
}
