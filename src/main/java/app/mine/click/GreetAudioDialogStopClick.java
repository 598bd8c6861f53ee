package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingAddAudioDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Taps go to ThrottleClickUtils.performThrottleClick rather than straight to the handler.
 * GreetSettingAddAudioDialog.invokeOnStopClick then runs from onThrottleClick with the held
 * dialog.
 */
public final class GreetAudioDialogStopClick implements ThrottleClickListener {
    public final GreetSettingAddAudioDialog dialog;

    public GreetAudioDialogStopClick(GreetSettingAddAudioDialog dialog) {
        this.dialog = dialog;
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
        GreetSettingAddAudioDialog.invokeOnStopClick(this.dialog, view);
    }
}
