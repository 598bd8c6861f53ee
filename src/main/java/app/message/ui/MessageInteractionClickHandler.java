package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.MessageInteractionActivity;

/**
 * Throttled listener for the interaction activity: only clicks allowed by ThrottleClickUtils at
 * the default interval reach onClearClick with the held activity.
 */
public final class MessageInteractionClickHandler implements ThrottleClickListener {
    public final MessageInteractionActivity activity;

    public MessageInteractionClickHandler(MessageInteractionActivity activity) {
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
        this.activity.onClearClick(view);
    }
}
