/*
 * Wraps a MyAuthenticationActivity as a ThrottleClickListener and keeps it in a final field set by
 * the constructor. onClick defers to ThrottleClickUtils.performThrottleClick with this listener,
 * and the interval comes from defaultThrottleInterval.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click handler for MyAuthenticationActivity. It routes to dispatchAuthClick; the
 * real-person listener for this activity uses dispatchRealPersonClick.
 */
public final class MyAuthenticationClickListener implements ThrottleClickListener {

    public final MyAuthenticationActivity activity;

    public MyAuthenticationClickListener(MyAuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        // The activity goes in as the first argument because dispatchAuthClick is static.
        MyAuthenticationActivity.dispatchAuthClick(activity, view);
    }
}
