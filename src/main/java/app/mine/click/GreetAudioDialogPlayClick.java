/*
 * Routes a play tap inside GreetSettingAddAudioDialog through
 * ThrottleClickUtils.performThrottleClick rather than handling it in onClick. Only onThrottleClick
 * reaches the dialog, calling GreetSettingAddAudioDialog.invokeOnPlayClick with the dialog given
 * at construction and the tapped view.
 */
package app.mine.click;

import android.view.View;

import com.evdarex.sliao.ui.mine.GreetSettingAddAudioDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class GreetAudioDialogPlayClick implements ThrottleClickListener {
    public final GreetSettingAddAudioDialog dialog;

    public GreetAudioDialogPlayClick(GreetSettingAddAudioDialog dialog) {
        this.dialog = dialog;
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
        GreetSettingAddAudioDialog.invokeOnPlayClick(this.dialog, view);
    }
}
