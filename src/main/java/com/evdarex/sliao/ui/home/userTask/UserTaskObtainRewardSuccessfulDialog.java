/*
 * Shows a reward dialog whose text and images depend on the reward type, and while the dialog is
 * started it spins the background image and may add a sound. setupWindow binds the views and fills
 * them once. onStart adds the sound only when no id is held and the NotifyManager sound setting is
 * on, then starts the rotation. onStop hands the id back and cancels the rotation, so the next
 * onStart builds both again.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.FileTransferListener;
import app.inject.ServiceLocator;
import app.user2.NotifyManager;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import media.VideoModule;

import text.StringFormatter;

public class UserTaskObtainRewardSuccessfulDialog extends BaseDialog {
    /**
     * Chooses the branch in setupWindow: 0, 1 and 2 are handled, and any other value leaves the
     * text and images as the layout defines them.
     */
    public final int rewardType;
    /**
     * Formatted as a double for type 0 but cast to long for types 1 and 2, which truncates, so
     * 12.9 shows as 12.
     */
    public final double rewardAmount;
    public ImageView titleImage;
    public ImageView backgroundImage;
    public ImageView coinIcon;
    public TextView rewardText;
    /**
     * Zero means no sound is held; otherwise it is the id returned by addFile, passed back through
     * setStatus in onStop.
     */
    public int soundId;
    /**
     * Null while no rotation exists; both the end listener and onStop clear it.
     */
    public ObjectAnimator rotateAnimator;

    public UserTaskObtainRewardSuccessfulDialog(Activity ownerActivity, int rewardType, double rewardAmount) {
        super(ownerActivity);
        this.rewardType = rewardType;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_task_obtain_reward_successful;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        backgroundImage = findViewById(R.id.iv_bg);
        titleImage = findViewById(R.id.iv_coins_title);
        coinIcon = findViewById(R.id.iv_coins_cion);
        rewardText = findViewById(R.id.tv_reward);
        switch (rewardType) {
            case 0:{
                rewardText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_task_obtain_reward_rmb),rewardAmount));
                titleImage.setImageResource(R.mipmap.app_user_obtain_reward_succeful_title_liao);
                backgroundImage.setImageResource(R.mipmap.app_user_obtain_reward_succeful_bg_liao);
                coinIcon.setImageResource(R.mipmap.app_user_obtain_reward_succeful_icon_liao);
                break;
            }
            case 1:{
                rewardText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_task_obtain_reward_zhuanshi),(long)rewardAmount));
                titleImage.setImageResource(R.mipmap.app_user_obtain_reward_succeful_title_zhuan);
                backgroundImage.setImageResource(R.mipmap.app_user_obtain_reward_succeful_bg_zhuan);
                coinIcon.setImageResource(R.mipmap.app_user_obtain_reward_succeful_icon_zhuan);
                break;
            }
            // Type 2 sets only the text, so the title, background and icon images stay as the
            // layout defines them.
            case 2:{
                rewardText.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_task_obtain_reward_liao),(long)rewardAmount));
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The soundId check keeps a repeated onStart from adding the file again while an id is
        // still held.
        if (soundId == 0 && NotifyManager.getInstance().isSoundEnabled()) {
            String assetPath = ServiceLocator.get(VideoModule.class).getAssetFilePath("sounds/open_packet.mp3");
            // A null or empty path skips the sound and leaves soundId at 0, so onStop has nothing
            // to hand back.
            if (!TextUtils.isEmpty(assetPath)) {
                soundId = ServiceLocator.get(FileTransferListener.class).addFile(assetPath, false);
            }
        }
        startRotation();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (soundId != 0) {
            ServiceLocator.get(FileTransferListener.class).setStatus(soundId);
            // Resetting to 0 lets the next onStart add the sound again.
            soundId = 0;
        }
        //停止动画
        if (rotateAnimator != null) {
            // Cancelling also runs onAnimationEnd, which clears the field; the explicit null keeps
            // the field clear either way.
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public final void startRotation() {
        // An existing animator is only restarted; a new one is built on the first start or after
        // it has ended or been cancelled.
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(backgroundImage, "rotation", 0F, 360F);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            // One full turn every 4000 ms with a linear interpolator, so 90 degrees per second,
            // repeating without end.
            rotateAnimator.setDuration(4000);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing here lets the next startRotation build a fresh animator once this
                    // one has ended or been cancelled.
                    rotateAnimator = null;
                }
            });
        }
        rotateAnimator.start();
    }
}
