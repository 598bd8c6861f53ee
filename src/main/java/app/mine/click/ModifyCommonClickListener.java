/*
 * A ThrottleClickListener holding one ModifyCommonActivity. Each onThrottleClick call passes it
 * and the clicked view to the static ModifyCommonActivity.handleNicknameSaveClick.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.mine.ModifyCommonActivity;

public final class ModifyCommonClickListener implements ThrottleClickListener {

    public final ModifyCommonActivity activity;

    public ModifyCommonClickListener(ModifyCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onThrottleClick(View view) {
        ModifyCommonActivity.handleNicknameSaveClick(activity, view);
    }
}
