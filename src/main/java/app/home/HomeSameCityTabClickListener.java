/*
 * Forwards each onThrottleClick to onSameCityTabClick on the HomeFragment passed in, handing the
 * clicked view along unchanged.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeSameCityTabClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeSameCityTabClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onSameCityTabClick(view);
    }
}
