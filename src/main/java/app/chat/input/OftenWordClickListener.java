/*
 * Forwards a throttled click on the add-word text to UserOftenWordDialog.onAddWordClick, which
 * opens the custom quick-word screen through AppNavigator.
 */
package app.chat.input;

import android.view.View;

import app.util.ThrottleClickListener;

public final class OftenWordClickListener implements ThrottleClickListener {
    public final UserOftenWordDialog dialog;

    public OftenWordClickListener(UserOftenWordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View v) {
        UserOftenWordDialog.onAddWordClick(dialog, v);
    }
}
