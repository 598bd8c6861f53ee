/*
 * Click listener for a GreetSettingAudioFragment. It sends clicks through ThrottleClickUtils, and
 * the stored fragment and view then go to the static GreetSettingAudioFragment.invokeAdd.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingAudioFragment;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class GreetAudioAddListener implements ThrottleClickListener {

    public final GreetSettingAudioFragment target;

    public GreetAudioAddListener(GreetSettingAudioFragment target) {
        this.target = target;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    /**
     * The view is not handled here. It is forwarded with this listener to performThrottleClick,
     * which has this object and can reach onThrottleClick.
     */
    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingAudioFragment.invokeAdd(target, view);
    }
}
