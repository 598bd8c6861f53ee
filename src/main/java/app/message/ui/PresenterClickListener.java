/*
 * Despite the name, binds a VisitorListFragment rather than a presenter. onClick hands off to
 * ThrottleClickUtils, and the fragment is reached only from onThrottleClick, with the clicked
 * view.
 */
package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to VisitorListFragment.openVipCenter with the fragment given at
 * construction.
 */
public final class PresenterClickListener implements ThrottleClickListener {
    /**
     * Single target for every click this listener handles.
     */
    public final VisitorListFragment fragment;

    public PresenterClickListener(VisitorListFragment visitorListFragment) {
        this.fragment = visitorListFragment;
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
        this.fragment.openVipCenter(view);
    }
}
