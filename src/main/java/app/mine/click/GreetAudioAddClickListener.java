/*
 * Click listener for a GreetSettingAddAudioDialog. Each tap that gets through is forwarded, with
 * the dialog and view, to the static GreetSettingAddAudioDialog.invokeOnDeleteClick.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingAddAudioDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class GreetAudioAddClickListener implements ThrottleClickListener {
    public final GreetSettingAddAudioDialog dialog;

    public GreetAudioAddClickListener(GreetSettingAddAudioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // No handler is called here; ThrottleClickUtils.performThrottleClick takes the listener
        // and view and controls whether onThrottleClick runs.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingAddAudioDialog.invokeOnDeleteClick(dialog, view);
    }
}
