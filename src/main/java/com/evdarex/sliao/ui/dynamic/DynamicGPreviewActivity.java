/*
 * Shows a full-screen image preview on top of GPreviewActivity and adds a heartbeat button and a
 * like counter over it. The launch arguments come from buildArguments and are read in
 * initBeforeView. onSaveInstanceState writes the same keys back, so a recreated screen keeps the
 * current liked flag and count. initWindow wires the overlay views only when the show flag is set.
 * Heartbeat taps call the repository and then show a toast or play a gift effect. Like taps send
 * at most one request at a time and play a floating heart on every tap. Network subscriptions are
 * disposed at ON_DESTROY.
 */
package com.evdarex.sliao.ui.dynamic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.user2.MainRepository;
import app.user2.MomentProxy;
import result.ApiResult;
import schedulers.SchedulerProvider;
import app.util.DensityUtils;

import com.previewlibrary.GPreviewActivity;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.xiayueapp.love.R;

import java.util.concurrent.ThreadLocalRandom;

public class DynamicGPreviewActivity extends GPreviewActivity {
    /**
     * Each key is prefixed with the class name, and the same names are used for launch extras and
     * for saved state, so initBeforeView can read either source with one set of lookups.
     */
    public final static String EXTRA_USER_ID = DynamicGPreviewActivity.class.getName() + ".user_id";
    public final static String EXTRA_CONTENT_ID = DynamicGPreviewActivity.class.getName() + ".content_id";
    public final static String EXTRA_IS_LIKES = DynamicGPreviewActivity.class.getName() + ".is_likes";
    public final static String EXTRA_LIKES_NUM = DynamicGPreviewActivity.class.getName() + ".likes_num";
    public final static String EXTRA_IS_SHOW_HEARTBEAT_AND_LIKE = DynamicGPreviewActivity.class.getName() + ".is_show_heartbeat_and_like";

    private ImageView albumView;
    private LinearLayout heartbeatLayout;
    private FrameLayout likesHeartContainer;
    private TextView likesText;

    private long userId;
    private long contentId;
    private boolean showHeartbeatAndLike;
    private boolean liked;
    private boolean likePending;
    private int likesNum;

    /**
     * The caller attaches this bundle as the intent extras, because initBeforeView reads
     * getIntent().getExtras() on a first launch.
     */
    public static Bundle buildArguments(long userId, long contentId, boolean isLiked, int likesNum, boolean showHeartbeatAndLike) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_USER_ID, userId);
        args.putLong(EXTRA_CONTENT_ID, contentId);
        args.putBoolean(EXTRA_IS_LIKES, isLiked);
        args.putInt(EXTRA_LIKES_NUM, likesNum);
        args.putBoolean(EXTRA_IS_SHOW_HEARTBEAT_AND_LIKE, showHeartbeatAndLike);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_custom_image_preview_photo;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes priority over the intent, so a like counted after launch is not lost
        // to the original extras on recreation; a missing key yields 0 or false.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        userId = bundle.getLong(EXTRA_USER_ID);
        contentId = bundle.getLong(EXTRA_CONTENT_ID);
        liked = bundle.getBoolean(EXTRA_IS_LIKES);
        likesNum = bundle.getInt(EXTRA_LIKES_NUM);
        showHeartbeatAndLike = bundle.getBoolean(EXTRA_IS_SHOW_HEARTBEAT_AND_LIKE);

    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        setDarkFont(false);
        albumView = findViewById(R.id.iv_album);
        heartbeatLayout = findViewById(R.id.ll_heart_beat);
        likesText = findViewById(R.id.tv_likes);
        likesHeartContainer = findViewById(R.id.fl_likes_heart);
        if (showHeartbeatAndLike) {
            heartbeatLayout.setVisibility(View.VISIBLE);
            likesText.setVisibility(View.VISIBLE);
            // The overlay is laid out visible, but its alpha is set to 0 below, and
            // showHeartbeatViews makes it opaque 500 ms after the window is set up.
            heartbeatLayout.postDelayed(() -> {
                showHeartbeatViews();
            }, 500);

            heartbeatLayout.setAlpha(0f);
            likesText.setAlpha(0f);

            likesText.setText(String.valueOf(likesNum));
            heartbeatLayout.setOnClickListener(v -> sendHeartbeat(v));
            likesText.setOnClickListener(v -> onLikeClick(v));

        } else {
            heartbeatLayout.setVisibility(View.GONE);
            likesText.setVisibility(View.GONE);
        }
        // The album image is hidden in both branches.
        albumView.setVisibility(View.GONE);

    }

    @Override
    public int getThemeStyle() {
        return R.style.app_theme_preview_fullscreen;
    }

    @Override
    public void transformOut() {
        super.transformOut();
        // The overlay is hidden after the base exit transition starts, so the buttons do not stay
        // on screen while the image animates out.
        heartbeatLayout.setVisibility(View.GONE);
        likesText.setVisibility(View.GONE);
    }

    private void showHeartbeatViews() {
        heartbeatLayout.setAlpha(1);
        likesText.setAlpha(1);
    }

    /**
     * Static entry point that forwards to the private sendHeartbeat; the view argument is passed
     * through but not used.
     */
    public static void callSendHeartbeat(DynamicGPreviewActivity dynamicGPreviewActivity, View view) {
        dynamicGPreviewActivity.sendHeartbeat(view);
    }

    private void sendHeartbeat(View view) {
        // The heartbeat is loaded for userId and its result is handled on the main thread; errors
        // go to Logger.error, and the subscription ends at ON_DESTROY.
        MainRepository.getInstance().loadHeartbeat(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(v -> handleHeartbeatResult(v),
                        ServiceLocator.get(Logger.class)::error);
    }

    private static void handleHeartbeatResult(HeartbeatBean result) throws Exception {
        // A gift id of 0 means no gift, so only a short success message is shown; any other id is
        // played through GiftEffectManager.
        if (result.getGiftId() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_heartbeat_success);
        } else {
            GiftEffectManager.getInstance().playGift(result.getGiftId(), null);
        }
    }

    private void onLikeSuccess(ApiResult v) throws Exception {
        // Setting liked makes onLikeClick skip later requests; the count is incremented locally
        // instead of being read back from the server.
        liked = true;
        likesNum++;
        likesText.setText(String.valueOf(likesNum));
    }

    private void onLikeClick(View view) {
        // No request is sent once the post is liked or while one is in flight; doFinally clears
        // likePending on success, error or disposal, so a failed like can be tried again. The
        // heart animation below runs on every tap either way.
        if (!liked && !likePending) {
            likePending = true;
            MomentProxy.getInstance().likeMomentAsync(contentId, true)
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(() -> likePending = false)
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(v -> onLikeSuccess(v),
                            ServiceLocator.get(Logger.class)::error);
        }
        showLikeAnimation();
    }

    private void showLikeAnimation() {
        // Each tap adds a new 70 dp heart centred in the container, so rapid taps stack several
        // hearts, and each heart removes itself when its own animation ends.
        ImageView heartImageView = new ImageView(this);
        heartImageView.setImageResource(R.mipmap.app_user_album_heart_likes_icon);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(70.0F), DensityUtils.dpToPx(70.0F));
        layoutParams.gravity = Gravity.CENTER;
        heartImageView.setLayoutParams(layoutParams);
        likesHeartContainer.addView(heartImageView);

        // The tilt is a random whole number of degrees from -35 to 34, because the upper bound of
        // nextInt is exclusive.
        int angle = ThreadLocalRandom.current().nextInt(-35, 35);
        heartImageView.setRotation(angle);
        ObjectAnimator scaleXAnimator1 = ObjectAnimator.ofFloat(heartImageView, "scaleX", .8f, 1f);
        ObjectAnimator scaleYAnimator1 = ObjectAnimator.ofFloat(heartImageView, "scaleY",  .8f, 1f);
        // Phase one scales the heart from 0.8 to 1 over 1500 ms along bounceInterpolate; phase two
        // grows it from 1 to 2 while fading it out over 200 ms, for 1700 ms in total.
        AnimatorSet bounceAnimator = new AnimatorSet();
        bounceAnimator.playTogether(scaleYAnimator1, scaleXAnimator1);
        bounceAnimator.setInterpolator((Interpolator) DynamicGPreviewActivity::bounceInterpolate);
        bounceAnimator.setDuration(1500);

        ObjectAnimator scaleXAnimator2 = ObjectAnimator.ofFloat(heartImageView, "scaleX", 1f, 2f);
        ObjectAnimator scaleYAnimator2 = ObjectAnimator.ofFloat(heartImageView, "scaleY",  1f, 2f);
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(heartImageView, "alpha",  1f, 0f);
        AnimatorSet growAndFadeAnimator = new AnimatorSet();
        growAndFadeAnimator.playTogether(scaleXAnimator2, scaleYAnimator2, alphaAnimator2);
        growAndFadeAnimator.setInterpolator(new LinearInterpolator());
        growAndFadeAnimator.setDuration(200);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(bounceAnimator).before(growAndFadeAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the heart view at the end keeps the container from collecting finished
                // hearts.
                likesHeartContainer.removeView(heartImageView);
            }
        });
        animatorSet.start();
    }

    // Damped sine curve: the heart overshoots and settles at full size.
    private static float bounceInterpolate(float x) {
        // At x = 0 the sine term is sin(-π/2) = -1, so the output is 0 and the scale starts at
        // 0.8. At x = 0.075 the output is 1 + 2^-0.75 ≈ 1.59, a scale of about 1.12. Near x = 1
        // the factor 2^-10 leaves the output at about 1.
        return (float) (Math.pow(2, -10 * x) * Math.sin((x - 0.0375) * (2 * Math.PI) / 0.15) + 1);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These are the same keys initBeforeView reads, so after recreation the current liked flag
        // and incremented count replace the launch values.
        bundle.putLong(EXTRA_USER_ID, userId);
        bundle.putLong(EXTRA_CONTENT_ID, contentId);
        bundle.putBoolean(EXTRA_IS_LIKES, liked);
        bundle.putInt(EXTRA_LIKES_NUM, likesNum);
        bundle.putBoolean(EXTRA_IS_SHOW_HEARTBEAT_AND_LIKE, showHeartbeatAndLike);
    }
}
