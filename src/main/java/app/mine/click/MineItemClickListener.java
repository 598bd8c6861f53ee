/*
 * A ThrottleClickListener bound to one GreetSettingAudioFragment and an int type, both fixed at
 * construction. Each onThrottleClick call passes the fragment, that type and the clicked view to
 * the static GreetSettingAudioFragment.invokeDelete.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.mine.GreetSettingAudioFragment;

public final class MineItemClickListener implements ThrottleClickListener {

    public final GreetSettingAudioFragment activity;

    public final int type;

    public MineItemClickListener(GreetSettingAudioFragment activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingAudioFragment.invokeDelete(activity, type, view);
    }
}
