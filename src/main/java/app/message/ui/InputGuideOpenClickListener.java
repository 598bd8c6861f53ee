/*
 * Same behaviour as InputGuideClickListener: a throttled click leads to
 * WechatDialogs.requestWechatInfo for the stored activity. The clicked view passed to
 * onThrottleClick is not used.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

import app.ui.WechatDialogs;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to WechatDialogs.requestWechatInfo with the activity passed
 * in at construction.
 */
public final class InputGuideOpenClickListener implements ThrottleClickListener {
    public final PrivateChatActivity activity;

    public InputGuideOpenClickListener(PrivateChatActivity privateChatActivity) {
        this.activity = privateChatActivity;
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
        // Reads activity.userId on each click, so a later change to that field is picked up
        // without a new listener.
        WechatDialogs.requestWechatInfo(this.activity, this.activity.userId);
    }
}
