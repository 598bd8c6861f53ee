/*
 * Routes clicks on a view into HomeDynamicFragment.onMomentsTabClick, passing along the fragment
 * captured at construction. onClick hands off to the shared throttle helper instead of calling the
 * fragment directly.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Clicks go through ThrottleClickUtils.performThrottleClick with the default interval before
 * HomeDynamicFragment.onMomentsTabClick. The listener holds the fragment.
 */
public final class HomeMomentsTabClick
implements ThrottleClickListener {
    public final HomeDynamicFragment fragment;

    public HomeMomentsTabClick(HomeDynamicFragment fragment) {
        this.fragment = fragment;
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
        // The handler is static, so the stored fragment goes in as an explicit first argument next
        // to the clicked view.
        HomeDynamicFragment.onMomentsTabClick(this.fragment, view);
    }
}
