/*
 * Routes each click to requestGift on the NewUserGiftBagDialog held at construction, passing the
 * clicked view.
 */
package app.dialog;

import android.view.View;

import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;

import app.util.ThrottleClickListener;

public final class NewUserGiftBagDialogClickListener implements ThrottleClickListener {
    public final NewUserGiftBagDialog dialog;

    public NewUserGiftBagDialogClickListener(NewUserGiftBagDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onThrottleClick(View view) {
        dialog.requestGift(view);
    }
}
