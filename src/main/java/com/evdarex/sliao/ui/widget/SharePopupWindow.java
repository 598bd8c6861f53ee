/*
 * Anchored popup with four share targets that slides up into place and slides back down when
 * closed. onViewCreated finds the four target views and binds each to a private handler that calls
 * the matching ShareActionListener method. It also installs the slide animations built by
 * createSlideAnimation. The handlers call the listener without a null check, so setListener must
 * come before any tap.
 */
package com.evdarex.sliao.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.xiayueapp.love.R;

import razerdp.basepopup.BasePopupWindow;

public class SharePopupWindow extends BasePopupWindow {
    public LinearLayout wxFriendLayout;
    public LinearLayout wxCircleLayout;
    public LinearLayout qqFriendLayout;
    public LinearLayout qqZoneLayout;
    public ShareActionListener listener;

    public SharePopupWindow(Context context) {
        super(context);
        setContentView(R.layout.app_widget_share_pop);
    }

    @Override
    public void onViewCreated(View contentView) {
        // Calls the base implementation first, then finds the views in the content layout set by
        // the constructor.
        super.onViewCreated(contentView);
        wxFriendLayout = findViewById(R.id.ll_wx_friend);
        wxCircleLayout = findViewById(R.id.ll_wx_circle);
        qqFriendLayout = findViewById(R.id.ll_qq_friend);
        qqZoneLayout = findViewById(R.id.ll_qq_zone);
        wxFriendLayout.setOnClickListener(this::onWxFriendClick);
        wxCircleLayout.setOnClickListener(this::onWxCircleClick);
        qqFriendLayout.setOnClickListener(this::onQqFriendClick);
        qqZoneLayout.setOnClickListener(this::onQqZoneClick);
        // Offsets are fractions of the popup's own size: on show it starts one full height below
        // its place and ends there, and on dismiss it moves the reverse way.
        Animation up = createSlideAnimation(0, 0, 1, 0);
        Animation down = createSlideAnimation(0, 0, 0, 1);
        setBlurBackgroundEnable(false);
        // Both axes are positioned relative to the anchor, with the popup placed at its bottom
        // side.
        setPopupGravityMode(GravityMode.RELATIVE_TO_ANCHOR, GravityMode.RELATIVE_TO_ANCHOR);
        setPopupGravity(Gravity.BOTTOM);
        setShowAnimation(up);
        setDismissAnimation(down);
    }

    public interface ShareActionListener {
        void onWxFriend();

        void onWxCircle();

        void onQqFriend();

        void onQqZone();
    }

    private void onWxFriendClick(View v) {
        listener.onWxFriend();
    }

    private void onWxCircleClick(View v) {
        listener.onWxCircle();
    }

    private void onQqFriendClick(View v) {
        listener.onQqFriend();
    }

    private void onQqZoneClick(View v) {
        listener.onQqZone();
    }

    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }

    public final Animation createSlideAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
        Animation slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        // Runs for 300 ms with deceleration, so the motion starts fast and eases as it settles.
        slideAnimation.setDuration(300);
        slideAnimation.setInterpolator(new DecelerateInterpolator());
        return slideAnimation;
    }
}
