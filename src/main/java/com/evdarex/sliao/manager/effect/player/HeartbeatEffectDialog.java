/*
 * Full-screen dialog that loads an image from effectUrl into a centred icon. Once loaded, the icon
 * rises in, grows to double size and back, then leaves upward, after which onFinished runs. A
 * failed load runs onFinished at once. The loading and cancelled flags tell stopPlayback whether
 * to clear a pending image, and keep an animation it cancels from reporting completion. When sound
 * is enabled, a bundled heartbeat sound path is also handed to the file transfer listener.
 */
package com.evdarex.sliao.manager.effect.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.xiayueapp.love.R;

import app.api.FileTransferListener;
import app.inject.ServiceLocator;
import app.user2.NotifyManager;
import app.util.ImageLoader;
import app.util.ViewUtil;

import com.blankj.utilcode.util.ScreenUtils;

import media.VideoModule;

public class HeartbeatEffectDialog extends BaseEffectDialog {
    public final String effectUrl;

    /**
     * True from issuing the image load until its result arrives, so stopPlayback knows whether a
     * request is pending.
     */
    public boolean loading;
    /**
     * Set before cancelling, because AnimatorSet still calls onAnimationEnd after cancel and would
     * otherwise report the effect as finished.
     */
    public boolean cancelled;
    public ImageView iconView;
    /**
     * Built on the first successful load and reused, so a later startPlayback replays the same
     * sequence.
     */
    public AnimatorSet animatorSet;

    public HeartbeatEffectDialog(Activity activity, String effectUrl, Runnable onFinished) {
        super(activity, onFinished);

        this.effectUrl = effectUrl;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_effect_heartbeat;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        iconView = findViewById(R.id.iv_icon);

        int dialogWidth = ScreenUtils.getScreenWidth();
        int dialogHeight = ScreenUtils.getScreenHeight() - ImmersionBar.getStatusBarHeight(activity);
        // The icon is centred by offsetting it by half the free space, so its layout width and
        // height must be fixed pixel sizes. On a 1080x2340 screen with a 72 px status bar and a
        // 300 px icon, the offsets are 390 and (2268-300)/2 = 984.
        ViewUtil.setHorizontalOffset(iconView, (dialogWidth - iconView.getLayoutParams().width) / 2);
        ViewUtil.setVerticalOffset(iconView, (dialogHeight - iconView.getLayoutParams().height) / 2);
    }

    @Override
    public void startPlayback() {
        super.startPlayback();

        loading = true;
        ImageLoader.getInstance().load(getContext(), effectUrl, iconView, 0, new ImageLoader.Listener() {
            @Override
            public void onError(ImageLoader.LoadError error) {
                loading = false;
                onFinished.run();
            }

            @Override
            public void onLoaded() {
                loading = false;

                if (animatorSet == null) {
                    int navigationBarHeight = ImmersionBar.getStatusBarHeight(activity);
                    int height = iconView.getLayoutParams().height;
                    int screenHeight = ScreenUtils.getScreenHeight();
                    int h = (screenHeight - navigationBarHeight) / 2;
                    // With screen 2340, bar 72 and icon 300, h is 1134 and offset is 1284. That
                    // puts the icon's top at the dialog's bottom edge, so it enters from just out
                    // of view and exits by the same distance upward.
                    int offset = h + height / 2;

                    ObjectAnimator translateEnter = ObjectAnimator.ofFloat(iconView, "translationY", offset, 0).setDuration(700);
                    ObjectAnimator scaleXEnter = ObjectAnimator.ofFloat(iconView, "scaleX", 0, 1).setDuration(700);
                    ObjectAnimator scaleYEnter = ObjectAnimator.ofFloat(iconView, "scaleY", 0, 1).setDuration(700);
                    AnimatorSet enter = new AnimatorSet();
                    enter.playTogether(translateEnter, scaleXEnter, scaleYEnter);

                    ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(iconView, "scaleX", 1, 2).setDuration(1000);
                    ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(iconView, "scaleY", 1, 2).setDuration(1000);
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(iconView, "scaleX", 2, 1).setDuration(1000);
                    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(iconView, "scaleY", 2, 1).setDuration(1000);
                    AnimatorSet scale1 = new AnimatorSet();
                    scale1.playTogether(scaleX1, scaleY1);
                    AnimatorSet scale2 = new AnimatorSet();
                    scale2.playTogether(scaleX2, scaleY2);
                    AnimatorSet scale = new AnimatorSet();
                    // The pulse runs 1000 ms up to 2x and 1000 ms back, so the whole sequence
                    // lasts 700 + 2000 + 700 = 3400 ms.
                    scale.playSequentially(scale1, scale2);

                    ObjectAnimator translateExit = ObjectAnimator.ofFloat(iconView, "translationY", 0, -offset).setDuration(700);
                    ObjectAnimator scaleXExit = ObjectAnimator.ofFloat(iconView, "scaleX", 1, 0).setDuration(700);
                    ObjectAnimator scaleYExit = ObjectAnimator.ofFloat(iconView, "scaleY", 1, 0).setDuration(700);
                    AnimatorSet exit = new AnimatorSet();
                    exit.playTogether(translateExit, scaleXExit, scaleYExit);

                    animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(enter, scale, exit);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            if (!cancelled) {
                                onFinished.run();
                            }
                        }
                    });
                }

                // A previous stopPlayback left cancelled true, and without this reset a replay
                // would never report its end.
                cancelled = false;
                animatorSet.start();

                // The sound plays only when sound is enabled and the asset path resolves to a
                // non-empty string.
                if (NotifyManager.getInstance().isSoundEnabled()) {
                    VideoModule videoModule = ServiceLocator.get(VideoModule.class);
                    String soundUrl = videoModule.getAssetFilePath("sounds/heartbeat.mp3");
                    if (!TextUtils.isEmpty(soundUrl)) {
                        FileTransferListener fileTransferListener = ServiceLocator.get(FileTransferListener.class);
                        fileTransferListener.addFile(soundUrl, false);
                    }
                }
            }
        });
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();

        // An image still loading is cleared from iconView, and the flag is reset so a second stop
        // does not clear it again.
        if (loading) {
            loading = false;
            ImageLoader.getInstance().clear(getContext(), iconView);
        }

        if (animatorSet != null) {
            cancelled = true;
            animatorSet.cancel();
        }
    }
}
