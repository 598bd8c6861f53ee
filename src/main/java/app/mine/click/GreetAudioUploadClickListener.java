/*
 * Click listener that keeps a GreetSettingAddAudioDialog and an ImageView. Each tap that gets
 * through calls the static invokeOnUploadClick with the dialog, the stored ImageView and the
 * tapped view.
 */
package app.mine.click;

import android.view.View;
import android.widget.ImageView;

import com.evdarex.sliao.ui.mine.GreetSettingAddAudioDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class GreetAudioUploadClickListener implements ThrottleClickListener {
    public final GreetSettingAddAudioDialog dialog;
    /**
     * Chosen when the listener is built; it is passed unchanged on every click, whatever view was
     * tapped.
     */
    public final ImageView imageView;

    public GreetAudioUploadClickListener(GreetSettingAddAudioDialog dialog, ImageView imageView) {
        this.dialog = dialog;
        this.imageView = imageView;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        // Each tap goes to ThrottleClickUtils.performThrottleClick, which decides whether
        // onThrottleClick is reached.
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetSettingAddAudioDialog.invokeOnUploadClick(dialog, imageView, view);
    }
}
