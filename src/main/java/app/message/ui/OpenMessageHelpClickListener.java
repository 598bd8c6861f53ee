/*
 * Lets a view's taps reach the held fragment's openMessageHelp only after
 * ThrottleClickUtils.performThrottleClick has passed them on.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to ConversationListFragment.openMessageHelp with the stored fragment.
 */
public final class OpenMessageHelpClickListener implements ThrottleClickListener {
    /**
     * Fixed at construction and never checked, so a null fragment fails only at the first accepted
     * tap.
     */
    public final ConversationListFragment fragment;

    public OpenMessageHelpClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getThrottleInterval() {
        // No interval of its own is set here; the shared default applies.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Delegates to ThrottleClickUtils rather than acting here.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        // The tapped view is passed through unchanged.
        this.fragment.openMessageHelp(view);
    }
}
