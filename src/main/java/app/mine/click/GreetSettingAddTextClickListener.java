/*
 * Connects a throttled click to GreetSettingAddTextDialog and holds both the dialog and a Button
 * fixed at construction. onClick defers to ThrottleClickUtils, and onThrottleClick passes the
 * dialog, the button and the clicked view to the static invokeOnSubmitClick.
 */
package app.mine.click;

import android.view.View;
import android.widget.Button;

import com.evdarex.sliao.ui.mine.GreetSettingAddTextDialog;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class GreetSettingAddTextClickListener implements ThrottleClickListener {

    public final GreetSettingAddTextDialog dialog;

    /**
     * Kept separate from the clicked view; invokeOnSubmitClick receives both.
     */
    public final Button button;

    public GreetSettingAddTextClickListener(GreetSettingAddTextDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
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
        GreetSettingAddTextDialog.invokeOnSubmitClick(dialog, button, view);
    }
}
