/*
 * A dialog announcing an intimacy level, which it derives from the StatsBean score through the
 * level config (or 0 if none matches). setupWindow binds the views, sets the GIF effect to play
 * once and fills in the texts. Each onStart plays the GIF and fades in the texts, and the end of
 * the GIF's loop starts an exit animation that moves the content toward the title bar, shrinks it
 * and then dismisses the dialog. Between onStart and onStop the dialog also listens for user cache
 * changes to refresh the nickname. updateData swaps in new stats and restarts the sequence if the
 * dialog is showing.
 */
package com.evdarex.sliao.ui.user.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.uikit.dialog.BaseEffectDialog;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import app.user2.MainRepository;
import app.user2.UserInfoRepository;
import app.holder.UserInfoMemoryCacheChangedEvent;

import java.util.Collections;
import java.util.List;

import bean.StatsBean;

import text.StringFormatter;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class IntimacyLevelUpDialog extends BaseEffectDialog {

    public FrameLayout contentLayout;
    public TextView levelTV;
    public TextView infoTV;
    public GifImageView effectView;
    public GifDrawable effectDrawable;

    public AnimatorSet showAnimator;
    public AnimatorSet exitAnimator;
    /**
     * An AnimatorSet also reports onAnimationEnd after cancel, so this flag stops a cancelled exit
     * from dismissing the dialog.
     */
    public boolean exitCancelled;

    public StatsBean data;

    public IntimacyLevelUpDialog(Activity activity, StatsBean data) {
        super(activity);
        this.data = data;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_intimacy_level_up;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        contentLayout = findViewById(R.id.fl_content);
        effectView = findViewById(R.id.giv_effect);
        levelTV = findViewById(R.id.tv_level);
        infoTV = findViewById(R.id.tv_info);

        // The effect plays a single loop and waits at frame 0. Reaching the end of that loop is
        // what starts the exit animation.
        Drawable backgroundDrawable = effectView.getDrawable();
        if (backgroundDrawable instanceof GifDrawable) {
            effectDrawable = (GifDrawable) backgroundDrawable;
            effectDrawable.setLoopCount(1);
            effectDrawable.stop();
            effectDrawable.seekTo(0);
            effectDrawable.addAnimationListener(this::onEffectLoopEnd);
        }
        refreshLevel();
    }

    @Override
    public void onStart() {
        super.onStart();

        startAnimations();

        // The subscription lasts only while the dialog is started and is removed in onStop.
        UserInfoRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        stopAnimations();

        UserInfoRepository.getInstance().getClient().unregister(this);
    }

    private void onEffectLoopEnd(int loop) {
        startExitAnimation();
    }

    public final void stopAnimations() {
        resetEffect();
        cancelExitAnimation();
    }

    public final void resetEffect() {
        effectDrawable.stop();
        effectDrawable.seekTo(0);
        if (showAnimator != null) {
            showAnimator.cancel();
        }
    }

    public final void cancelExitAnimation() {
        if (exitAnimator != null) {
            exitCancelled = true;
            exitAnimator.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        List<TUser> users = event.getUsers();
        // Only the first cached user whose id matches the stats user updates the info text.
        for (TUser u : users) {
            if (u.getUserId() == data.getUserId()) {
                showLevelInfo(u, getCurrentLevel());
                break;
            }
        }
    }

    public final void showLevelInfo(TUser receiver, int level) {
        if (receiver == null) {
            return;
        }
        String nickname = receiver.getShowName();
        if (nickname == null) {
            nickname = "";
        }
        // Names longer than 8 characters keep their first 7 plus "...", so "abcdefghij" becomes
        // "abcdefg...", while an 8-character name is shown whole.
        String fixedRoomName = nickname.length() > 8 ? nickname.substring(0, 7) + "..." : nickname;
        infoTV.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_intimacy_level_up_info), fixedRoomName, level));
    }

    public final void refreshLevel() {
        int level = getCurrentLevel();
        levelTV.setText(String.valueOf(level));

        List<TUser> users = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(data.getUserId()));
        // Relies on the cache lookup for this single id returning at least one element. A null
        // entry is ignored by showLevelInfo.
        TUser user = users.get(0);
        showLevelInfo(user, level);
    }

    /**
     * Returns 0 when the level config is not loaded or no level matches the score.
     */
    public final int getCurrentLevel() {
        LevelConfigBean levelConfig = MainRepository.getInstance().getLevelConfig();
        if (levelConfig != null) {
            LevelConfigBean.LevelBean level = levelConfig.getLevelByIntimacy(data.getScore());
            if (level != null) {
                return level.getLevel();
            }
        }
        return 0;
    }

    public final void startAnimations() {
        // Stopping first means a restart, such as from updateData, begins at GIF frame 0 with any
        // pending exit cancelled.
        stopAnimations();
        startShowAnimation();
    }

    public final void startShowAnimation() {
        resetEffect();
        effectDrawable.start();
        // Resets the transforms a previous exit animation may have left, so the content reappears
        // full size in place.
        contentLayout.setTranslationY(0);
        contentLayout.setScaleX(1.0F);
        contentLayout.setScaleY(1.0F);
        levelTV.setAlpha(0);
        infoTV.setAlpha(0);

        if (showAnimator == null) {
            Animator levelFadeInAnimator = ObjectAnimator.ofFloat(levelTV, "alpha", 0, 1).setDuration(300);
            Animator infoFadeInAnimator = ObjectAnimator.ofFloat(infoTV, "alpha", 0, 1).setDuration(300);

            showAnimator = new AnimatorSet();
            // Both texts fade in together over 300 ms, starting 200 ms after the set starts. The
            // set is built once and reused.
            showAnimator.play(levelFadeInAnimator).with(infoFadeInAnimator).after(200);
        }
        showAnimator.start();
    }

    public final void startExitAnimation() {
        // Cancels a running exit, which sets exitCancelled; the flag is cleared again just before
        // the new start.
        cancelExitAnimation();

        if (exitAnimator == null) {

            int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.page_title_height);
            int navigationBarHeight = ImmersionBar.getStatusBarHeight(activity);
            // Offset from the content's current centre to a point half the title height below the
            // status bar. For example, a status bar of 60, a title of 96, a top of 500 and a
            // height of 400 give 60 + 48 - 500 - 200 = -592.
            float y = navigationBarHeight + topMargin / 2f - contentLayout.getTop() - contentLayout.getHeight() / 2f;
            Animator moveUpAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, y).setDuration(500);
            Animator shrinkXAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleX", 1.0F, 0).setDuration(500);
            Animator shrinkYAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleY", 1.0F, 0).setDuration(500);

            exitAnimator = new AnimatorSet();
            exitAnimator.playTogether(moveUpAnimator, shrinkXAnimator, shrinkYAnimator);

            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (exitCancelled) {
                        return;
                    }
                    // Does not dismiss once the host activity is destroyed.
                    if (!activity.isDestroyed()) {
                        dismiss();
                    }
                }
            });
        }
        exitCancelled = false;
        exitAnimator.start();
    }

    /**
     * Refreshes the level and name texts right away. The animations restart only if the dialog is
     * currently visible.
     */
    public void updateData(StatsBean data) {
        this.data = data;
        refreshLevel();
        if (isShowing()) {
            startAnimations();
        }
    }
}
