/*
 * Listens for taps on the month tab. onClick defers to ThrottleClickUtils.performThrottleClick,
 * and onThrottleClick hands the stored fragment to RankListFragment.onMonthTabClick, which moves
 * the pager straight to page 2.
 */
package app.rank;

import android.view.View;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class MonthTabClick implements ThrottleClickListener {
    public final RankListFragment fragment;

    public MonthTabClick(RankListFragment fragment) {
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
        RankListFragment.onMonthTabClick(fragment, view);
    }
}
