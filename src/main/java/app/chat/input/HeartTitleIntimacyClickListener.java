/*
 * Relays each throttled click, together with the clicked view, to the intimacy handler of one
 * HeartTitleHelper.
 */
package app.chat.input;

import android.view.View;

import com.evdarex.sliao.ui.message.widget.HeartTitleHelper;

import app.util.ThrottleClickListener;

/**
 * Forwards clicks to HeartTitleHelper.onIntimacyClick with the helper captured at construction.
 */
public final class HeartTitleIntimacyClickListener implements ThrottleClickListener {
    public final HeartTitleHelper helper;

    public HeartTitleIntimacyClickListener(HeartTitleHelper helper) {
        this.helper = helper;
    }

    /**
     * Only this callback is written here, so onClick and the throttle interval come from
     * ThrottleClickListener defaults.
     */
    @Override
    public final void onThrottleClick(View v) {
        helper.onIntimacyClick(v);
    }
}
