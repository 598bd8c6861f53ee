/*
 * Forwards each onThrottleClick to onNewUserTabClick on the HomeFragment passed in, handing the
 * clicked view along unchanged.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeNewUserTabClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeNewUserTabClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onNewUserTabClick(view);
    }
}
