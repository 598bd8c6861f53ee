/*
 * Listens for taps on the rank list screen's explain control. onClick defers to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick passes the stored activity and the
 * tapped view to the static RankListActivity.handleExplainClick.
 */
package app.rank;

import android.view.View;

import com.evdarex.sliao.ui.home.rankList.RankListActivity;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class RankListExplainClick implements ThrottleClickListener {
    /**
     * Fixed at construction and held for as long as this listener is attached.
     */
    public final RankListActivity activity;

    public RankListExplainClick(RankListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(final View view) {
        RankListActivity.handleExplainClick(activity, view);
    }
}
