package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.ConversationListFragment;

/**
 * Throttled listener: clicks pass ThrottleClickUtils at the default interval, and accepted ones
 * call openFamilyPage on the held fragment.
 */
public final class OpenFamilyPageClickListener implements ThrottleClickListener {
    public final ConversationListFragment fragment;

    public OpenFamilyPageClickListener(ConversationListFragment fragment) {
        this.fragment = fragment;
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
        this.fragment.openFamilyPage(view);
    }
}
