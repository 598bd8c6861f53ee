/*
 * A ThrottleClickListener bound to one GreetSettingAddAudioDialog. Each onThrottleClick call
 * passes that dialog and the clicked view to the static
 * GreetSettingAddAudioDialog.invokeOnRecordClick.
 */
package app.mine.click;

import android.view.View;

import app.util.ThrottleClickListener;

import com.evdarex.sliao.ui.mine.GreetSettingAddAudioDialog;

public final class GreetAudioClickListener implements ThrottleClickListener {

    public final GreetSettingAddAudioDialog dialog;

    public GreetAudioClickListener(GreetSettingAddAudioDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingAddAudioDialog.invokeOnRecordClick(dialog, view);
    }
}
