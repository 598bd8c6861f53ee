/*
 * Shows a bottom popup with male, female and cancel rows and passes every row click to a single
 * listener. The constructor inflates the layout, and onViewCreated then binds the three rows and
 * sets up placement and animations. The popup does not dismiss itself on a click, so the listener
 * decides what happens, including for cancel.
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

public class GenderPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * Receives clicks from all three rows; while it is null, clicks are ignored.
     */
    public OnGenderClickListener clickListener;
    public LinearLayout maleView;
    public LinearLayout femaleView;
    public LinearLayout cancelView;

    public interface OnGenderClickListener {
        /**
         * 点击事件处理
         * @param v 点击控件
         */
        void onGenderClick(View v);
    }

    /**
     * Can be set at any time, because onClick reads the field on each click.
     */
    public void setOnGenderClickListener(OnGenderClickListener onGenderClickListener) {
        clickListener = onGenderClickListener;
    }

    public GenderPopupWindow(Context context) {
        super(context);
        setContentView(R.layout.app_widget_gender_pop);
    }

    @Override
    public void onViewCreated(View v) {
        // The row views exist only after the content view has been created, so binding happens
        // here and not in the constructor.
        super.onViewCreated(v);
        maleView = findViewById(R.id.ll_male);
        femaleView = findViewById(R.id.ll_female);
        cancelView = findViewById(R.id.ll_cancel);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // 入场动画
        Animation in = createTranslateAnimation(0, 0, 1, 0f);
        // 出场动画
        Animation out = createTranslateAnimation(0, 0, 0, 1);
        
        // The popup sits at the anchor's bottom, and its translation is measured in its own
        // height: entry moves it from one full height below (Y factor 1) up to 0, and exit moves
        // it from 0 down to 1.
        setBlurBackgroundEnable(false);
        setPopupGravityMode(GravityMode.RELATIVE_TO_ANCHOR, GravityMode.RELATIVE_TO_ANCHOR);
        setPopupGravity(Gravity.BOTTOM);
        setShowAnimation(in);
        setDismissAnimation(out);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onGenderClick(v);
        }
    }

    /**
     * 创建 {@link TranslateAnimation }动画，用于pop的进入动画和退出动画
     *
     * @return {@link TranslateAnimation}
     */
    public final Animation createTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // All four deltas are fractions of the view's own size, so 1 means one full width or
        // height whatever the popup measures.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, fromXDelta, TranslateAnimation.RELATIVE_TO_SELF, toXDelta,
                TranslateAnimation.RELATIVE_TO_SELF, fromYDelta, TranslateAnimation.RELATIVE_TO_SELF, toYDelta);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        return translateAnimation;
    }

}
