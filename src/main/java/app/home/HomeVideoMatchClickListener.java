package app.home;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttles HomeFragment clicks through ThrottleClickUtils. Only clicks it lets through reach
 * onThrottleClick, which forwards to onVideoMatchClick.
 */
public final class HomeVideoMatchClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeVideoMatchClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onVideoMatchClick(view);
    }
}
