/*
 * Small anchored popup offering report and join-block actions, with the share entry hidden; it
 * scales in and out from its center. onViewCreated finds the views and attaches click listener
 * objects, which reach the private handlers through the static dispatch methods. Each handler
 * calls the ReportActionListener directly, so setListener must be called before the popup can be
 * tapped.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.xiayueapp.love.R;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

import app.dialog.ReportSharePopupShareClickListener;
import app.dialog.ReportSharePopupJoinBlockClickListener;
import app.dialog.ReportSharePopupReportClickListener;

import razerdp.basepopup.BasePopupWindow;

/**
 * 举报、分享弹窗
 */
public class ReportSharePopup extends BasePopupWindow {

    public TextView reportView;
    public TextView shareView;
    public ReportActionListener listener;
    public View dividerView;
    public TextView joinBlockView;

    public ReportSharePopup(Context context) {
        super(context);
        // Sets the content layout; onViewCreated then finds the child views in it.
        setContentView(R.layout.app_widget_popup_user_home);
    }

    @Override
    public Animation onCreateShowAnimation(int width, int height) {
        return AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER)
                .toShow(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation anim) {
                        // Keeps the scale-in short at 100 ms; the dismiss animation uses the same
                        // duration.
                        anim.setDuration(100);
                    }
                });
    }

    @Override
    public Animation onCreateDismissAnimation(int width, int height) {
        return AnimationHelper.asAnimation().withScale(ScaleConfig.CENTER)
                .toDismiss(new AnimationHelper.OnAnimationCreateListener() {
                    @Override
                    public void onAnimationCreated(Animation anim) {
                        anim.setDuration(100);
                    }
                });
    }

    @Override
    public void onViewCreated(View contentView) {
        // Shows without blurring what is behind it.
        setBlurBackgroundEnable(false);
        // Centers the popup horizontally on the anchor and places it below the anchor.
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.CENTER | Gravity.BOTTOM);
        reportView = findViewById(R.id.tv_report);
        joinBlockView = findViewById(R.id.tv_join_block);
        dividerView = findViewById(R.id.vw_line);
        shareView = findViewById(R.id.tv_share);
        // The share view is hidden from the start, so its click listener is attached but cannot be
        // reached until something makes the view visible again.
        shareView.setVisibility(View.GONE);
        reportView.setOnClickListener(new ReportSharePopupShareClickListener(this));

        joinBlockView.setOnClickListener(new ReportSharePopupJoinBlockClickListener(this));

        shareView.setOnClickListener(new ReportSharePopupReportClickListener(this));
    }

    public static void dispatchShareClick(ReportSharePopup reportSharePopup, View view) {
        reportSharePopup.onShareClick(view);
    }

    private void onShareClick(View v) {
        // There is no null check, so a tap before setListener throws a NullPointerException.
        listener.onShare();
    }

    public static void dispatchReportClick(ReportSharePopup reportSharePopup, View view) {
        reportSharePopup.onReportClick(view);
    }

    private void onReportClick(View v) {
        listener.onReport();
    }

    public static void dispatchJoinBlockClick(ReportSharePopup reportSharePopup, View view) {
        reportSharePopup.onJoinBlockClick(view);
    }

    private void onJoinBlockClick(View v) {
        listener.onJoinBlock();
    }

    public void setListener(ReportActionListener listener) {
        this.listener = listener;
    }

    public interface ReportActionListener {
        void onShare();

        void onReport();

        void onJoinBlock();
    }
}
