package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.UserShareActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Holds only the share text, not an activity. Each throttled click passes that text and the view
 * to UserShareActivity.copyInviteCode.
 */
public final class UserShareCopyCodeClickListener implements ThrottleClickListener {

    public final String shareText;

    public UserShareCopyCodeClickListener(String shareText) {
        this.shareText = shareText;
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
        UserShareActivity.copyInviteCode(shareText, view);
    }
}
