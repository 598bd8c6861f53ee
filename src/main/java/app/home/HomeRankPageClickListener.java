/*
 * Forwards each onThrottleClick to onRankPageClick on the HomeFragment passed in, handing the
 * clicked view along unchanged.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeRankPageClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeRankPageClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onRankPageClick(view);
    }
}
