/*
 * Wraps a MyAuthenticationActivity so its real-person tap handling runs behind the shared click
 * throttle. onClick hands each tap to ThrottleClickUtils, and only onThrottleClick calls the
 * activity's static handler.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Real-person throttled click handler for MyAuthenticationActivity. It routes to
 * dispatchRealPersonClick, not to the dispatchAuthClick used by MyAuthenticationClickListener.
 */
public final class MyAuthenticationRealPersonClickListener implements ThrottleClickListener {

    /**
     * Final and set once in the constructor, so every accepted tap goes to the same activity
     * instance.
     */
    public final MyAuthenticationActivity activity;

    public MyAuthenticationRealPersonClickListener(MyAuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No interval is fixed here; the default comes from ThrottleClickUtils for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyAuthenticationActivity.dispatchRealPersonClick(activity, view);
    }
}
