package app.message.ui;

import android.view.View;

import com.evdarex.sliao.ui.message.MessageFragment2;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Despite the class name, throttled clicks go to MessageFragment2.dispatchOpenSettings with the
 * stored fragment.
 */
public final class MessageCommandClickListener implements ThrottleClickListener {
    public final MessageFragment2 fragment;

    public MessageCommandClickListener(MessageFragment2 fragment2) {
        this.fragment = fragment2;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Delegates to ThrottleClickUtils rather than acting here.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        this.fragment.openLiaoSettings(view);
    }
}
