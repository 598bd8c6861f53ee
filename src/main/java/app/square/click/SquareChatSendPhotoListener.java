package app.square.click;

import android.view.View;

import com.evdarex.sliao.ui.message.square.SquareChatActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * onClick hands every click to ThrottleClickUtils. Sending a photo starts only from
 * onThrottleClick, through the activity's static helper.
 */
public final class SquareChatSendPhotoListener implements ThrottleClickListener {

    public final SquareChatActivity activity;

    public SquareChatSendPhotoListener(SquareChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // The interval comes from ThrottleClickUtils for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        SquareChatActivity.invokeSendPhoto(activity, view);
    }
}
