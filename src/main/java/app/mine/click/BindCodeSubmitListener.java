/*
 * Click listener that wraps a BindCodeActivity. Clicks go through ThrottleClickUtils first, then
 * the activity and view are passed to the static BindCodeActivity.onSubmitClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.BindCodeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class BindCodeSubmitListener implements ThrottleClickListener {

    public final BindCodeActivity activity;

    public BindCodeSubmitListener(BindCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    /**
     * onClick does no work of its own. It delegates to performThrottleClick with this listener, so
     * the submit handler runs only through onThrottleClick.
     */
    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        BindCodeActivity.onSubmitClick(activity, view);
    }
}
