/*
 * Routes a throttled click on MyIncomeActivity to its static onRatingIntroClick, passing the
 * activity fixed at construction and the clicked view; onClick itself only defers to
 * ThrottleClickUtils.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.mine.MyIncomeActivity;

public final class MyIncomeClickListener implements ThrottleClickListener {

    public final MyIncomeActivity activity;

    public MyIncomeClickListener(MyIncomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // Default interval, derived from this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        MyIncomeActivity.onRatingIntroClick(activity, view);
    }
}
