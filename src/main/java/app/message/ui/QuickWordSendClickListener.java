/*
 * One listener per word: each instance stores the activity and a single word. A throttled click
 * calls activity.onQuickWordClick with that word and the clicked view.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class QuickWordSendClickListener implements ThrottleClickListener {
    public final PrivateChatActivity activity;
    /**
     * Passed through unchanged; no null or empty check is made here.
     */
    public final String word;

    public QuickWordSendClickListener(PrivateChatActivity activity, String word) {
        this.activity = activity;
        this.word = word;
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
        this.activity.onQuickWordClick(this.word, view);
    }
}
