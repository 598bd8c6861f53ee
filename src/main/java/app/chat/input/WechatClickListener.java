/*
 * Passes a throttled click on the WechatInputButton container to
 * WechatInputButton.onWechatClicked, which calls the wrapped listener only when it is non-null.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class WechatClickListener implements ThrottleClickListener {
    public final View.OnClickListener listener;

    public WechatClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onThrottleClick(View v) {
        WechatInputButton.onWechatClicked(listener, v);
    }
}
