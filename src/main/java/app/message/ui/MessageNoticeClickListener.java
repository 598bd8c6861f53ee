/*
 * Binds a MessageNoticeActivity to a throttled click. onClick defers to ThrottleClickUtils, and
 * onThrottleClick calls the activity's onClearClick with the clicked view.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.MessageNoticeActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class MessageNoticeClickListener implements ThrottleClickListener {
    /**
     * Assigned once in the constructor and never replaced.
     */
    public final MessageNoticeActivity activity;

    public MessageNoticeClickListener(MessageNoticeActivity messageNoticeActivity) {
        this.activity = messageNoticeActivity;
    }

    @Override
    public int getThrottleInterval() {
        // Uses the shared default interval from ThrottleClickUtils.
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
