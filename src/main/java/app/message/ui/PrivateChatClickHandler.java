package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

/**
 * Throttled listener: only clicks that ThrottleClickUtils accepts at the default interval reach
 * onCloseVideoClick on the held chat activity.
 */
public final class PrivateChatClickHandler implements ThrottleClickListener {
    public final PrivateChatActivity activity;

    public PrivateChatClickHandler(PrivateChatActivity activity) {
        this.activity = activity;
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
        this.activity.onCloseVideoClick(view);
    }
}
