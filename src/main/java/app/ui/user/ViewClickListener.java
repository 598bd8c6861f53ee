/*
 * A stateless listener that sends clicks, via ThrottleClickUtils.performThrottleClick and then
 * onThrottleClick, to UserDataFragment's static onEmptyClick.
 */
package app.ui.user;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ViewClickListener implements ThrottleClickListener {

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // No fragment instance is needed, since only the view is passed.
        UserDataFragment.onEmptyClick(v);   // ← 调用静态方法
    }
}
