/*
 * Passes clicks to ExitUserDialog.dispatchAvatarClick for the dialog given at construction.
 * onClick routes every click to ThrottleClickUtils.performThrottleClick, which uses the default
 * interval.
 */
package ui.exit;

import android.view.View;

import com.evdarex.sliao.ui.main.ExitUserDialog;

import app.util.ThrottleClickUtils;
import app.util.ThrottleClickListener;

public final class ExitUserDialogAvatarClickListener implements ThrottleClickListener {
    public final ExitUserDialog dialog;

    public ExitUserDialogAvatarClickListener(ExitUserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // The dialog is called only from this method, never from onClick.
        ExitUserDialog.dispatchAvatarClick(dialog, v);
    }
}
