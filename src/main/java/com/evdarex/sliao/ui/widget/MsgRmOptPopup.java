/*
 * Shows a three-action popup for a message item, with pin ("top"), delete and cancel, placed below
 * the anchor and centred on it. Each action calls the matching listener method; the handlers call
 * the listener without a null check, so setListener has to come before the popup is shown. The
 * popup does not dismiss itself on any action, cancel included, so closing it is up to the
 * listener. Open and close are 100 ms bottom slides.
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

public class MsgRmOptPopup extends BasePopupWindow {
    public TextView deleteView;
    public TextView topView;

    /**
     * Must be non-null whenever a row can be tapped.
     */
    public OnMsgRmOptListener listener;

    public void setListener(OnMsgRmOptListener listener) {
        this.listener = listener;
    }

    public MsgRmOptPopup(Context context) {
        super(context);
        setContentView(R.layout.app_widget_popup_msg_rm_opt);
    }

    /**
     * Bound in onViewCreated together with the other two rows.
     */
    public TextView cancelView;

    /**
     * Static entry point that forwards to the private pin handler for the given popup.
     */
    public static void handleTopClick(MsgRmOptPopup msgRmOptPopup, View v) {
        msgRmOptPopup.onTopClick(v);
    }

    private void onTopClick(View v) {
        listener.onTopClick();
    }

    /**
     * Static entry point that forwards to the private delete handler for the given popup.
     */
    public static void handleDeleteClick(MsgRmOptPopup msgRmOptPopup, View v) {
        msgRmOptPopup.onDeleteClick(v);
    }

    private void onDeleteClick(View v) {
        listener.onDeleteClick();
    }

    /**
     * Static entry point that forwards to the private cancel handler for the given popup.
     */
    public static void handleCancelClick(MsgRmOptPopup msgRmOptPopup, View v) {
        msgRmOptPopup.onCancelClick(v);
    }

    private void onCancelClick(View v) {
        // Cancel is reported like the other actions; the popup stays open unless the listener
        // dismisses it.
        listener.onCancel();
    }

    @Override
    public Animation onCreateShowAnimation(int width, int height) {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        // Shortens the helper's default slide-in to 100 ms.
                        animation.setDuration(100);
                    }
                });
    }

    @Override
    public void onViewCreated(View contentView) {
        setBlurBackgroundEnable(false);
        // Positioning is relative to the anchor view: below it and centred on it horizontally.
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        topView = findViewById(R.id.tv_top);
        deleteView = findViewById(R.id.tv_delete);
        cancelView = findViewById(R.id.tv_cancel);
        topView.setOnClickListener(this::onTopClick);
        deleteView.setOnClickListener(this::onDeleteClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    @Override
    public Animation onCreateDismissAnimation(int width, int height) {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        // Matches the 100 ms of the show animation.
                        animation.setDuration(100);
                    }
                });
    }

    public interface OnMsgRmOptListener {
        void onTopClick();
        void onDeleteClick();
        void onCancel();
    }
}
