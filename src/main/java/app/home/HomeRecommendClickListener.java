/*
 * Forwards each onThrottleClick to onRecommendTabClick on the HomeFragment passed in, handing the
 * clicked view along unchanged.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeRecommendClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeRecommendClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onRecommendTabClick(view);
    }
}
