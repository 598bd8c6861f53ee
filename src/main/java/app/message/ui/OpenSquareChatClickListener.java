package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Throttled click on a ConversationListFragment. After ThrottleClickUtils lets it through, it calls
 * forwardSquareEntryClick with the target and the clicked view.
 */
public final class OpenSquareChatClickListener implements ThrottleClickListener {

    private final ConversationListFragment target;

    public OpenSquareChatClickListener(ConversationListFragment target) {
        this.target = target;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        ConversationListFragment.forwardSquareEntryClick(target, view);
    }
}
