/*
 * Routes each click to BlackOptPopup's static forwardDeleteClick, passing the popup held at
 * construction and the clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.BlackOptPopup;

import app.util.ThrottleClickListener;

public final class BlackOptPopupDeleteClickListener implements ThrottleClickListener {
    public final BlackOptPopup popup;

    public BlackOptPopupDeleteClickListener(BlackOptPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onThrottleClick(View view) {
        BlackOptPopup.forwardDeleteClick(popup, view);
    }

}
