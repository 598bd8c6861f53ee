/*
 * Tells the user they received a number of items of one of three kinds and offers to go to the
 * game or to close. The type and count are fixed when the dialog is built and are formatted into
 * the title in setupWindow, where an egg frame animation also starts. The dialog is not
 * cancellable and neither button dismisses it, so a listener must be set to handle both choices.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import text.StringFormatter;

public class ObtainGiftDialog extends BaseDialog {
    public ImageView closeView;
    /**
     * Number of items received, inserted into the title format.
     */
    public final int count;
    public ImageView eggView;
    public Button gameButton;
    public OnObtainGiftListener listener;
    public TextView titleView;
    /**
     * 0 and 1 pick the first two item names; any other value picks the third.
     */
    public final int type;

    /**
     * Static entry point that forwards to the private close handler for the given dialog.
     */
    public static void handleCloseClick(ObtainGiftDialog obtainGiftDialog, View v) {
        obtainGiftDialog.onCloseClick(v);
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onCloseClick(this);
        }
    }

    /**
     * Static entry point that forwards to the private game handler for the given dialog.
     */
    public static void handleGameClick(ObtainGiftDialog obtainGiftDialog, View v) {
        obtainGiftDialog.onGameClick(v);
    }

    private void onGameClick(View v) {
        if (listener != null) {
            listener.onGameClick(this);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_obtain_gift;
    }

    @Override
    public int getWindowWidth() {
        // Makes the dialog span the full window width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public ObtainGiftDialog(Activity activity, int type, int count) {
        super(activity);
        this.type = type;
        this.count = count;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        titleView = findViewById(R.id.tv_title);
        gameButton = findViewById(R.id.btn_to_game);
        closeView = findViewById(R.id.ibtn_close);
        eggView = findViewById(R.id.iv_egg_game);
        // The format takes the item name first and the count second, as in the title tips string.
        titleView.setText(StringFormatter.format(
                getContext().getString(R.string.app_dialog_obtain_hammer_title_tips),
                type == 0 ?
                        getContext().getString(R.string.app_dialog_obtain_hammer_title_tips_hammer) :
                        (type == 1 ? getContext().getString(R.string.app_dialog_obtain_hammer_title_tips_hammer2) : getContext().getString(R.string.app_dialog_obtain_hammer_title_tips_hammer3)),
                count
        ));
        closeView.setOnClickListener(this::onCloseClick);
        gameButton.setOnClickListener(this::onGameClick);

        // The egg image's drawable is expected to be a frame animation from the layout; when the
        // image has no drawable, the animation is skipped.
        AnimationDrawable animation = (AnimationDrawable) eggView.getDrawable();
        if (animation != null) {
            animation.start();
        }
        // Back presses and outside taps do not close it, so only the listener can dismiss it.
        setCancelable(false);
    }

    public void setListener(ObtainGiftDialog.OnObtainGiftListener listener) {
        this.listener = listener;
    }

    public interface OnObtainGiftListener {
        /**
         * 前往游戏按钮点击
         * @param dlg 点击对应的Dialog
         */
        void onGameClick(ObtainGiftDialog dlg);
        /**
         * 关闭点击
         * @param dlg 点击对应的Dialog
         */
        void onCloseClick(ObtainGiftDialog dlg);
    }
}
