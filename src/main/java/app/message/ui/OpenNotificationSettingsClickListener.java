package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.ConversationListFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Keeps no state. Throttled clicks pass only the clicked view to the static
 * onNotificationOpenClick.
 */
public final class OpenNotificationSettingsClickListener implements ThrottleClickListener {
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
        ConversationListFragment.onNotificationOpenClick(view);
    }
}
