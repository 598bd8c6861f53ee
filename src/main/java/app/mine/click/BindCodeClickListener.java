/*
 * A ThrottleClickListener that keeps one BindCodeActivity and passes it, with the clicked view, to
 * the static BindCodeActivity.onSubmitAction on each onThrottleClick call.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.mine.BindCodeActivity;

public final class BindCodeClickListener implements ThrottleClickListener {

    public final BindCodeActivity activity;

    public BindCodeClickListener(BindCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View view) {
        BindCodeActivity.onSubmitAction(activity, view);
    }
}
