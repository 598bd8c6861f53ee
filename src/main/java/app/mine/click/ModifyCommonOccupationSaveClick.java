/*
 * Routes a save tap on ModifyCommonActivity's occupation editor through
 * ThrottleClickUtils.performThrottleClick. The activity is reached only from onThrottleClick,
 * which passes the held activity and the tapped view to
 * ModifyCommonActivity.handleOccupationSaveClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.ModifyCommonActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class ModifyCommonOccupationSaveClick implements ThrottleClickListener {
    public final ModifyCommonActivity activity;

    public ModifyCommonOccupationSaveClick(ModifyCommonActivity activity) {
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
        ModifyCommonActivity.handleOccupationSaveClick(this.activity, view);
    }
}
