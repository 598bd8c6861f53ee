/*
 * Throttled click listener bound to one VideoPlayerDetailedActivity. onClick hands each click to
 * ThrottleClickUtils together with this listener, and onThrottleClick passes the activity and view
 * to the activity's static heartbeat-click dispatcher. The interval is ThrottleClickUtils'
 * default.
 */
package app.ui2;

import android.view.View;

import com.evdarex.sliao.ui.common.VideoPlayerDetailedActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class VideoPlayerTopClickListener implements ThrottleClickListener {

    public final VideoPlayerDetailedActivity activity;

    public VideoPlayerTopClickListener(VideoPlayerDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        VideoPlayerDetailedActivity.dispatchHeartbeatClick(activity, v);
    }
}
