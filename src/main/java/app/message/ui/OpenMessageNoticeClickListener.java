/*
 * Ties clicks on a view to a single ConversationListFragment. onClick only forwards to
 * ThrottleClickUtils.performThrottleClick, and the fragment's instance method is reached from
 * onThrottleClick with the view that was clicked.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to ConversationListFragment.openMessageNotice with the fragment
 * captured at construction.
 */
public final class OpenMessageNoticeClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;

    public OpenMessageNoticeClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getThrottleInterval() {
        // Returns the shared default from ThrottleClickUtils rather than a value of its own.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.openMessageNotice(view);
    }
}
