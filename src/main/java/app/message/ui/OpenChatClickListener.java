package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.MessageFragment2;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Forwards throttled clicks to MessageFragment2.dispatchOpenChat with the fragment given at
 * construction.
 */
public final class OpenChatClickListener implements ThrottleClickListener {
    public final MessageFragment2 fragment;

    public OpenChatClickListener(MessageFragment2 fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Hands the click to ThrottleClickUtils instead of acting directly.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.openProfileEditor(view);
    }
}
