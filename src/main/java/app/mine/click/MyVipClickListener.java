/*
 * A ThrottleClickListener holding one MyVipActivity. Each onThrottleClick call passes it and the
 * clicked view to the static MyVipActivity.onBackClick.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.mine.MyVipActivity;

public final class MyVipClickListener implements ThrottleClickListener {

    public final MyVipActivity activity;

    public MyVipClickListener(MyVipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View view) {
        MyVipActivity.onBackClick(activity, view);
    }
}
