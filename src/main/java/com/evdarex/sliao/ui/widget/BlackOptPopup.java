/*
 * Slide-up popup of message options, placed under an anchor view, that hands the chosen option to
 * an OptionListener. The layout holds a top option, a delete option and a divider. onViewCreated
 * hides the top option and the divider, so by default only delete is visible. The show and dismiss
 * animations both move vertically over 100 ms.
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

/**
 * 黑名单操作弹窗
 */
public class BlackOptPopup extends BasePopupWindow {
    /**
     * Receives the chosen option; the popup does not dismiss itself on a click.
     */
    public interface OptionListener {
        void onTopClick();

        void onDeleteClick();
    }

    public OptionListener listener;
    public TextView topView;
    public TextView deleteView;
    public View lineView;

    public BlackOptPopup(Context context) {
        super(context);
        setContentView(R.layout.app_widget_popup_msg_opt);
    }

    /**
     * Static entry that forwards a click to the given popup's top-option handler.
     */
    public static void forwardTopClick(BlackOptPopup blackOptPopup, View view) {
        blackOptPopup.onPrimaryClick(view);
    }

    private void onPrimaryClick(View view) {
        // The listener is called without a null check, so setListener must be called before any
        // click reaches here.
        listener.onTopClick();
    }

    public static void forwardDeleteClick(BlackOptPopup blackOptPopup, View view) {
        blackOptPopup.onSecondaryClick(view);
    }

    private void onSecondaryClick(View view) {
        listener.onDeleteClick();
    }

    @Override
    public Animation onCreateShowAnimation(int w, int h) {
        // Slides in from the bottom edge; the 100 ms duration is set in the creation callback.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        animation.setDuration(100);
                    }
                });
    }

    @Override
    public void onViewCreated(View contentView) {
        setBlurBackgroundEnable(false);
        // Placed relative to the anchor: below it and centred horizontally.
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        topView = findViewById(R.id.tv_top);
        // Hidden here, so the top option only shows if a caller makes it visible again through the
        // public field.
        topView.setVisibility(View.GONE);

        deleteView = findViewById(R.id.tv_delete);

        lineView = findViewById(R.id.vw_line);
        // The divider between the two options is hidden along with the top option.
        lineView.setVisibility(View.GONE);

        topView.setOnClickListener(view -> onPrimaryClick(view));
        deleteView.setOnClickListener(view -> onSecondaryClick(view));
    }

    @Override
    public Animation onCreateDismissAnimation(int w, int h) {
        // Mirrors the show animation, sliding back toward the bottom in 100 ms.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation animation) {
                        animation.setDuration(100);
                    }
                });
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }
}
