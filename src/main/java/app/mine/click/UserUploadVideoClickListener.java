/*
 * Click listener that binds a UserUploadVideoActivity and one MyBean.VideoBean. Each tap that gets
 * through calls the static UserUploadVideoActivity.onDeleteClick with the activity, that video and
 * the tapped view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.sliao.ui.mine.UserUploadVideoActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserUploadVideoClickListener implements ThrottleClickListener {
    public final UserUploadVideoActivity activity;
    /**
     * Fixed when the listener is built, so every click acts on this video, not on whatever a
     * reused view now shows.
     */
    public final MyBean.VideoBean video;

    public UserUploadVideoClickListener(UserUploadVideoActivity activity, MyBean.VideoBean video) {
        this.activity = activity;
        this.video = video;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // ThrottleClickUtils.performThrottleClick handles each tap and decides whether
        // onThrottleClick runs.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        UserUploadVideoActivity.onDeleteClick(activity, video, view);
    }
}
