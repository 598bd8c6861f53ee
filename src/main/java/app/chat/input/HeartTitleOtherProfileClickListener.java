/*
 * Binds one HeartTitleHelper to a throttled click handler and passes each clicked view straight
 * through to it.
 */
package app.chat.input;

import android.view.View;

import com.evdarex.sliao.ui.message.widget.HeartTitleHelper;

import app.util.ThrottleClickListener;

/**
 * Forwards clicks to HeartTitleHelper.openOtherProfile with the helper captured at
 * construction.
 */
public final class HeartTitleOtherProfileClickListener implements ThrottleClickListener {
    /**
     * Set once in the constructor, so every click on this listener reaches the same helper.
     */
    public final HeartTitleHelper helper;

    public HeartTitleOtherProfileClickListener(HeartTitleHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onThrottleClick(View v) {
        helper.openOtherProfile(v);
    }
}
