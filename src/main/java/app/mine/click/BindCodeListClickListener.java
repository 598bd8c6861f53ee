/*
 * Bridges a throttled click to BindCodeActivity: the activity is fixed in the constructor, onClick
 * hands off to ThrottleClickUtils, and onThrottleClick passes the activity and the view to the
 * static onScanClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.BindCodeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class BindCodeListClickListener implements ThrottleClickListener {

    public final BindCodeActivity activity;

    public BindCodeListClickListener(BindCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No custom interval here; the default comes from ThrottleClickUtils given this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        BindCodeActivity.onScanClick(activity, view);
    }
}
