/*
 * Routes an upload tap on UserUploadVideoActivity through ThrottleClickUtils.performThrottleClick
 * instead of acting in onClick. Only onThrottleClick calls UserUploadVideoActivity.onUploadClick
 * with the activity held since construction and the tapped view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.UserUploadVideoActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UploadVideoSubmitClick implements ThrottleClickListener {
    public final UserUploadVideoActivity activity;

    public UploadVideoSubmitClick(UserUploadVideoActivity activity) {
        this.activity = activity;
    }

    /**
     * The listener sets no interval of its own; it takes the ThrottleClickUtils default for this
     * instance.
     */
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
        UserUploadVideoActivity.onUploadClick(this.activity, view);
    }
}
