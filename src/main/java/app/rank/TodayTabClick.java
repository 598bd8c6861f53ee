/*
 * Listens for taps on the today tab. onClick defers to ThrottleClickUtils.performThrottleClick,
 * and onThrottleClick hands the stored fragment to RankListFragment.onTodayTabClick, which moves
 * the pager straight to page 0.
 */
package app.rank;

import android.view.View;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class TodayTabClick implements ThrottleClickListener {
    public final RankListFragment fragment;

    public TodayTabClick(RankListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getThrottleInterval() {
        // Uses the helper's default interval rather than one chosen for this tab.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(final View view) {
        RankListFragment.onTodayTabClick(fragment, view);
    }
}
