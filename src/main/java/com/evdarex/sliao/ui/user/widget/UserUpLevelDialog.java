/*
 * Announces that a user reached a new wealth or charm level. setupWindow shows the avatar, the
 * title and a type-specific avatar frame, and formats a type-specific string resource with the
 * level and title. While the dialog is started an aperture image spins. onStart creates or
 * restarts the animator, and onStop cancels it and drops the reference, so each start after a stop
 * builds a new animator.
 */
package com.evdarex.sliao.ui.user.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

import text.StringFormatter;

public class UserUpLevelDialog extends BaseDialog {

    public static final int TYPE_WEALTH = 0;
    public static final int TYPE_CHARM = 1;

    public final int type;
    public final TUser user;
    /**
     * The level and title are passed in already known, so the dialog fetches nothing itself.
     */
    public final int level;
    public final String title;
    public ImageView aperture;
    public ImageView avatar;
    public ImageView frame;
    public TextView titleText;
    public TextView levelDesc;

    public UserUpLevelDialog(Activity activity, int type, TUser user, int level, String title) {
        super(activity);
        this.type = type;
        this.user = user;
        this.level = level;
        this.title = title;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_up_level;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        aperture = findViewById(R.id.iv_dialog_aperture);
        avatar = findViewById(R.id.iv_user_avatar);
        frame = findViewById(R.id.iv_user_frame);
        titleText = findViewById(R.id.tv_user_title);
        levelDesc = findViewById(R.id.tv_level_desc);

        ImageLoader.getInstance().loadAvatar(getContext(), user.getPortrait(), avatar, null);
        titleText.setText(title);

        // A type other than the two constants leaves the frame image and the description text as
        // the layout sets them.
        switch (type) {
            case TYPE_WEALTH:
                frame.setImageResource(R.mipmap.app_user_up_level_dialog_avatar_frame_wealth);
                levelDesc.setText(StringFormatter.format(
                        getContext().getString(R.string.app_dialog_user_level_up_wealth),
                        level,
                        title
                ));
                break;
            case TYPE_CHARM:
                frame.setImageResource(R.mipmap.app_user_up_level_dialog_avatar_frame_charm);
                levelDesc.setText(StringFormatter.format(
                        getContext().getString(R.string.app_dialog_user_level_up_charm),
                        level,
                        title
                ));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startApertureRotation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling a running animation also fires the end listener. Nulling the field here as
        // well covers an animator that was created but is not running.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Null until startApertureRotation first runs. Both the end listener and onStop reset it.
     */
    public ObjectAnimator rotateAnimator;

    public final void startApertureRotation() {
        if (rotateAnimator == null) {
            //如果动画没有初始化就初始化动画
            rotateAnimator = ObjectAnimator.ofFloat(aperture, "rotation", 0, 360);
            // The animator makes one full turn, 0 to 360 degrees, every 4000 ms at constant speed
            // and restarts forever. It never ends on its own; only cancel stops it.
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration(4000);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the field makes the next startApertureRotation build a fresh
                    // animator.
                    rotateAnimator = null;
                }
            });
        }
        //继续动画
        rotateAnimator.start();
    }

}
