/*
 * A dialog that shows an earned medal's icon and a tip text containing its name, while an aperture
 * image spins continuously behind it. The spin animator is created in onStart and cancelled and
 * cleared in onStop, so each showing starts from 0 degrees.
 */
package com.evdarex.sliao.ui.user.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

import text.StringFormatter;

public class ObtainMedalDialog extends BaseDialog {

    public ImageView aperture;
    public ImageView medalIcon;
    public TextView medalDesc;
    public ConfigBean.MedalInfo medal;
    public ObjectAnimator rotateAnimator;

    public ObtainMedalDialog(Activity activity, ConfigBean.MedalInfo medal) {
        super(activity);
        this.medal = medal;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_obtain_medal;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        aperture = findViewById(R.id.iv_dialog_aperture);
        medalIcon = findViewById(R.id.iv_user_medal_icon);
        medalDesc = findViewById(R.id.tv_medal_desc);


        ImageLoader.getInstance().load(getContext(),medal.getIconUrl(),medalIcon,0,null);
        // The tip string is a format template filled with the medal name.
        medalDesc.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_obtain_medal_tip), medal.getName()));
    }

    @Override
    public void onStart() {
        super.onStart();

        startRotation();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (rotateAnimator != null) {
            // Cancelling also triggers onAnimationEnd, which clears the same field. In either case
            // the next onStart builds a fresh animator.
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public final void startRotation() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(aperture, "rotation", 0, 360);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // One full turn every 4 seconds at constant speed, repeating without limit, so the
            // animation only ends through cancel.
            rotateAnimator.setDuration(4 * 1000);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rotateAnimator = null;
                }
            });
        }
        rotateAnimator.start();
    }
}
