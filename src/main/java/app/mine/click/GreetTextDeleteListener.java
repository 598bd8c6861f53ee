/*
 * Click listener bound to one GreetSettingTextFragment and one position. Clicks go through
 * ThrottleClickUtils, then the fragment, position and view are passed to the static
 * GreetSettingTextFragment.handleDeleteClick.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import com.evdarex.sliao.ui.mine.GreetSettingTextFragment;

public final class GreetTextDeleteListener implements ThrottleClickListener {

    public final GreetSettingTextFragment target;
    /**
     * Set once in the constructor and never changed. Every click on this listener reports the same
     * position, so one instance is needed per position.
     */
    public final int position;

    public GreetTextDeleteListener(GreetSettingTextFragment target, int position) {
        this.target = target;
        this.position = position;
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
        GreetSettingTextFragment.handleDeleteClick(target, position, view);
    }
}
