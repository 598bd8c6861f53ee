/*
 * Forwards each onThrottleClick to the static RankingsFragment.dispatchExplainClick, passing the
 * fragment given at construction and the clicked view.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class RankingsExplainClickListener implements ThrottleClickListener {
    public final RankingsFragment fragment;

    public RankingsExplainClickListener(RankingsFragment rankingsFragment) {
        this.fragment = rankingsFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        RankingsFragment.dispatchExplainClick(this.fragment, view);
    }
}
