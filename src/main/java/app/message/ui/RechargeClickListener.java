/*
 * Lets a PrivateChatActivity take a click through the ThrottleClickListener contract. onClick
 * passes control to ThrottleClickUtils, and onThrottleClick calls an instance method on the stored
 * activity with the clicked view.
 */
package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to PrivateChatActivity.onGoRechargeClick with the activity captured at
 * construction.
 */
public final class RechargeClickListener implements ThrottleClickListener {
    /**
     * Final reference assigned only in the constructor.
     */
    public final PrivateChatActivity activity;

    public RechargeClickListener(PrivateChatActivity privateChatActivity) {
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
        this.activity.onGoRechargeClick(view);
    }
}
