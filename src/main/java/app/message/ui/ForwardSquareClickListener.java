package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Holds no target. After throttling, the click goes to the static
 * ConversationListFragment.forwardSquareClick with only the view.
 */
public final class ForwardSquareClickListener implements ThrottleClickListener {

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        ConversationListFragment.forwardSquareClick(view);
    }
}
