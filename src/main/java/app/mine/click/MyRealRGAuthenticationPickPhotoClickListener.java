/*
 * Connects a MyRealRGAuthenticationActivity's photo-pick control to the shared throttle. Each tap
 * passes through ThrottleClickUtils.performThrottleClick, and the static dispatchPickClick is
 * called only from onThrottleClick with the stored activity and the tapped view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyRealRGAuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click handler for MyRealRGAuthenticationActivity. It routes to dispatchPickClick, kept
 * separate from the submit handler in MyRealRGAuthenticationSubmitClickListener.
 */
public final class MyRealRGAuthenticationPickPhotoClickListener implements ThrottleClickListener {

    public final MyRealRGAuthenticationActivity activity;

    public MyRealRGAuthenticationPickPhotoClickListener(MyRealRGAuthenticationActivity activity) {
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
        // The handler is static, so the held activity is passed in explicitly as its first
        // argument.
        MyRealRGAuthenticationActivity.dispatchPickClick(activity, view);
    }
}
