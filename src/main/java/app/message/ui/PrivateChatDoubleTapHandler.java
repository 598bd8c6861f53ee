package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

/**
 * Throttled listener: clicks filtered by ThrottleClickUtils at the default interval, and accepted
 * ones reach showQuickWord on the held chat activity.
 */
public final class PrivateChatDoubleTapHandler implements ThrottleClickListener {
    public final PrivateChatActivity activity;

    public PrivateChatDoubleTapHandler(PrivateChatActivity activity) {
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
        this.activity.showQuickWord();
    }
}
