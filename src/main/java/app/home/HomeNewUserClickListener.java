/*
 * Forwards each onThrottleClick to HomeFragment.onNewUserTabClick, the same target
 * HomeNewUserTabClickListener uses, passing the clicked view.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeNewUserClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeNewUserClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onNewUserTabClick(view);
    }
}
