/*
 * Forwards each onThrottleClick to onMemberRankTabClick on the HomeFragment passed in, handing the
 * clicked view along unchanged.
 */
package app.home;

import android.view.View;

import app.util.ThrottleClickListener;

public final class HomeMemberRankTabClickListener implements ThrottleClickListener {
    public final HomeFragment fragment;

    public HomeMemberRankTabClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.onMemberRankTabClick(view);
    }
}
