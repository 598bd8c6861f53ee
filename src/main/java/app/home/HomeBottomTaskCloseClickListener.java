/*
 * Forwards each onThrottleClick to onBottomTaskClose on the HomeFragment passed in, handing the
 * clicked view along unchanged.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeBottomTaskCloseClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeBottomTaskCloseClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onBottomTaskClose(view);
    }
}
