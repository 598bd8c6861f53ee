/*
 * Shows a small two-action popup for a message item, with a pin ("top") and a delete action,
 * placed below the anchor and centred on it. Both actions go to a listener, which must be set
 * before the popup is shown because the handlers call it without a null check. Show and dismiss
 * are 100 ms slides from and to the bottom, built by the library's animation helper.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.xiayueapp.love.R;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

import razerdp.basepopup.BasePopupWindow;

public class MsgOptPopup extends BasePopupWindow {
    public TextView deleteView;
    /**
     * Bound in onViewCreated but never changed by this class.
     */
    public View lineView;
    public TextView topView;

    public OnMsgOptListener listener;

    public void setListener(OnMsgOptListener listener) {
        this.listener = listener;
    }

    public MsgOptPopup(Context context) {
        super(context);
        setContentView(R.layout.app_widget_popup_msg_opt);
    }

    /**
     * Static entry point that forwards to the private pin handler for the given popup.
     */
    public static void handleTopClick(MsgOptPopup msgOptPopup, View v) {
        msgOptPopup.onTopClick(v);
    }

    private void onTopClick(View v) {
        listener.onTopClick();
    }

    /**
     * Static entry point that forwards to the private delete handler for the given popup.
     */
    public static void handleDeleteClick(MsgOptPopup msgOptPopup, View v) {
        msgOptPopup.onDeleteClick(v);
    }

    private void onDeleteClick(View v) {
        listener.onDeleteClick();
    }

    @Override
    public Animation onCreateShowAnimation(int width, int height) {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        // Shortens the helper's default slide to 100 ms; the dismiss animation
                        // uses the same length, so open and close feel the same.
                        animation.setDuration(100);
                    }
                });
    }

    @Override
    public void onViewCreated(View contentView) {
        setBlurBackgroundEnable(false);
        // Gravity is relative to the anchor passed to the show call: below it and horizontally
        // centred on it.
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        topView = findViewById(R.id.tv_top);
        deleteView = findViewById(R.id.tv_delete);
        lineView = findViewById(R.id.vw_line);
        topView.setOnClickListener(this::onTopClick);
        deleteView.setOnClickListener(this::onDeleteClick);
    }

    @Override
    public Animation onCreateDismissAnimation(int width, int height) {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        animation.setDuration(100);
                    }
                });
    }

    /**
     * Needs topView, which onViewCreated assigns. It only switches the label to "untop"; passing
     * false leaves whatever label is already shown, so a reused popup keeps the earlier text.
     */
    public void updateTopText(boolean isTop) {
        if (isTop) {
            topView.setText(R.string.app_common_untop);
        }
    }

    public interface OnMsgOptListener {
        /**
         * 置顶
         */
        public void onTopClick();
        /**
         * 删除
         */
        public void onDeleteClick();
    }
}
