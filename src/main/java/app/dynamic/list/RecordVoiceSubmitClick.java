/*
 * Throttled click handler bound to one DynamicRecordVoiceActivity. onClick gives each click and
 * this listener to ThrottleClickUtils.performThrottleClick, and onThrottleClick passes the view to
 * DynamicRecordVoiceActivity.callOnSubmitClick.
 */
package app.dynamic.list;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.dynamic.DynamicRecordVoiceActivity;

public final class RecordVoiceSubmitClick
implements ThrottleClickListener {
    public final DynamicRecordVoiceActivity activity;

    public RecordVoiceSubmitClick(DynamicRecordVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getThrottleInterval() {
        // No custom timing is set; the value is ThrottleClickUtils' default for this listener.
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        DynamicRecordVoiceActivity.callOnSubmitClick(this.activity, view);
    }
}
