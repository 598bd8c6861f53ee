package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Second throttled click handler for MyAuthenticationActivity. It routes to
 * dispatchSecondAuthClick, not to the dispatchAuthClick used by MyAuthenticationClickListener.
 */
public final class MyAuthenticationSecondClickListener implements ThrottleClickListener {

    public final MyAuthenticationActivity activity;

    public MyAuthenticationSecondClickListener(MyAuthenticationActivity activity) {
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
        MyAuthenticationActivity.dispatchSecondAuthClick(activity, view);
    }
}
