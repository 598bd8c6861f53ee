package app.message.ui;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.message.MessageFragment2;

/**
 * Throttled listener: clicks pass through ThrottleClickUtils with the default interval, and only
 * those let through reach onFamilyClick on the held fragment.
 */
public final class MessageFragmentClickHandler implements ThrottleClickListener {
    public final MessageFragment2 fragment;

    public MessageFragmentClickHandler(MessageFragment2 fragment) {
        this.fragment = fragment;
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
        MessageFragment2.onFamilyClick(this.fragment, view);
    }
}
