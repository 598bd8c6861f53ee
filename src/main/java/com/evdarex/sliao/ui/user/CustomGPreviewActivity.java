/*
 * Extends the preview library's full-screen image pager with an optional like counter, heartbeat
 * button and album shortcut for one user's media. initBeforeView reads the launch arguments from
 * newArguments, or the saved state written by onSaveInstanceState, before initWindow binds the
 * views, so the flags and the preview list exist when the overlays are set up. When the
 * heartbeat-and-like flag is on, loadLikeStatus fetches one status per preview item and
 * applyLikeStatus writes the results back into those MediaItem objects by index. The page listener
 * and the like handler then read and update the same objects. Each repository call is observed on
 * the main thread and bound to the activity lifecycle.
 */
package com.evdarex.sliao.ui.user;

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
import androidx.viewpager.widget.ViewPager;

import app.bean.MediaItem;
import app.api.Logger;
import app.util.DensityUtils;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import result.ApiResult;

import schedulers.SchedulerProvider;

import com.previewlibrary.GPreviewActivity;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGetResLikeStatusParamBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.previewlibrary.enitity.IThumbViewInfo;

public class CustomGPreviewActivity extends GPreviewActivity {

    /**
     * Prefixing each key with the class name keeps these extras apart from other entries that
     * share the same bundle.
     */
    public static final String USER_ID_EXTRA = CustomGPreviewActivity.class.getName() + ".user_id";
    public static final String SHOW_RIGHT_ICON_EXTRA = CustomGPreviewActivity.class.getName() + ".is_show_right_icon";
    public static final String SHOW_HEARTBEAT_AND_LIKE_EXTRA = CustomGPreviewActivity.class.getName() + ".is_show_heartbeat_and_like";

    public boolean showRightIcon;
    public boolean showHeartbeatAndLike;
    public ImageView albumImage;
    public LinearLayout heartBeatLayout;
    public TextView likesText;
    public FrameLayout likesHeartLayout;

    /**
     * Every entry is cast to MediaItem by the like and status code, and both the status results
     * and currentIndex address this list by position.
     */
    public ArrayList<IThumbViewInfo> previewItems;

    public long userId;

    /**
     * Holds only this activity's own flags and the user id; the item list is not part of this
     * bundle and is read separately under "imagePaths".
     */
    public static Bundle newArguments(long userId, boolean showRightIcon, boolean showHeartbeatAndLike) {
        Bundle arguments = new Bundle();
        arguments.putLong(USER_ID_EXTRA, userId);
        arguments.putBoolean(SHOW_RIGHT_ICON_EXTRA, showRightIcon);
        arguments.putBoolean(SHOW_HEARTBEAT_AND_LIKE_EXTRA, showHeartbeatAndLike);
        return arguments;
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
        // Saved state wins over the launch intent, so after recreation the values written by
        // onSaveInstanceState are used; both sources use the same keys.
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        previewItems = extras.getParcelableArrayList("imagePaths");
        userId = extras.getLong(USER_ID_EXTRA);
        showRightIcon = extras.getBoolean(SHOW_RIGHT_ICON_EXTRA);
        showHeartbeatAndLike = extras.getBoolean(SHOW_HEARTBEAT_AND_LIKE_EXTRA);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        setDarkFont(false);
        albumImage = findViewById(R.id.iv_album);
        heartBeatLayout = findViewById(R.id.ll_heart_beat);
        likesText = findViewById(R.id.tv_likes);
        likesHeartLayout = findViewById(R.id.fl_likes_heart);
        // The overlays start transparent and revealHeartbeatViews makes them opaque 500 ms later;
        // setting the alpha after posting is fine because the posted runnable cannot run before
        // this method returns.
        if (showHeartbeatAndLike) {
            loadLikeStatus();
            heartBeatLayout.setVisibility(View.VISIBLE);
            likesText.setVisibility(View.VISIBLE);
            heartBeatLayout.postDelayed(this::revealHeartbeatViews, 500);
            heartBeatLayout.setAlpha(0);
            likesText.setAlpha(0);
            heartBeatLayout.setOnClickListener(this::sendHeartbeat);
            likesText.setOnClickListener(this::likeCurrentImage);
            // On each page change the label shows the like count stored in that item's position
            // field; an entry that is not a MediaItem leaves the previous text in place.
            getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    IThumbViewInfo previewItem = previewItems.get(position);
                    if (previewItem instanceof MediaItem) {
                        MediaItem mediaItem = (MediaItem) previewItem;
                        likesText.setText(String.valueOf(mediaItem.getPosition()));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            heartBeatLayout.setVisibility(View.GONE);
            likesText.setVisibility(View.GONE);
        }
        // The album icon opens album editing and closes this screen; it is only visible when
        // showRightIcon was passed as true.
        albumImage.setOnClickListener(this::onBackClick);
        if (!showRightIcon) {
            albumImage.setVisibility(View.GONE);
        } else {
            albumImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getThemeStyle() {
        return R.style.app_theme_preview_fullscreen;
    }

    @Override
    public void transformOut() {
        // The overlays are hidden once the exit transition starts, so only the image takes part in
        // it.
        super.transformOut();
        heartBeatLayout.setVisibility(View.GONE);
        likesText.setVisibility(View.GONE);
    }

    /**
     * Builds one request entry per preview item in list order, so applyLikeStatus can match the
     * response back by index. Media type 3 is identified by its local path and every other type by
     * its image URL.
     */
    public final void loadLikeStatus() {
        List<MoLiaoGetResLikeStatusParamBean> data = new ArrayList<>();
        for (IThumbViewInfo previewItem : previewItems) {
            MediaItem mediaItem = (MediaItem) previewItem;
            MoLiaoGetResLikeStatusParamBean paramBean = new MoLiaoGetResLikeStatusParamBean();
            if (mediaItem.getMediaType() == 3) {
                paramBean.setUrl(mediaItem.getLocalPath());
            } else {
                paramBean.setUrl(mediaItem.getImageUrl());
            }
            paramBean.setUserId(userId);
            paramBean.setType(mediaItem.getMediaType());
            data.add(paramBean);
        }

        MainRepository.getInstance()
                .fetchLikeStatusList(data)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::applyLikeStatus, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Copies result i into preview item i: the id through setDuration, the like count through
     * setPosition and the liked flag through setVideo. This relies on the response following the
     * request order built in loadLikeStatus.
     */
    private void applyLikeStatus(StatusBean statusBean) throws Exception {
        List<StatusBean.ResultBean> results = statusBean.getResults();
        for (int i = 0; i < results.size(); i++) {
            StatusBean.ResultBean resultBean = results.get(i);
            MediaItem mediaItem = (MediaItem) previewItems.get(i);
            mediaItem.setDuration(resultBean.getId());
            mediaItem.setPosition(resultBean.getLikeNum());
            mediaItem.setVideo(resultBean.isLike());
        }
        // Refreshes the label for the item at currentIndex, since onPageSelected does not fire for the page
        // already shown.
        MediaItem mediaItem = (MediaItem) previewItems.get(currentIndex);
        likesText.setText(String.valueOf(mediaItem.getPosition()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("imagePaths", previewItems);
        outState.putLong(USER_ID_EXTRA, userId);
        outState.putBoolean(SHOW_RIGHT_ICON_EXTRA, showRightIcon);
        outState.putBoolean(SHOW_HEARTBEAT_AND_LIKE_EXTRA, showHeartbeatAndLike);
    }

    /**
     * Each call adds its own 70 dp heart centred in likesHeartLayout, so rapid taps stack several
     * hearts, and each heart removes itself when its animation ends.
     */
    public final void playLikeAnimation() {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.app_user_album_heart_likes_icon);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dpToPx(70), DensityUtils.dpToPx(70));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        likesHeartLayout.addView(imageView);

        // nextInt excludes its upper bound, so the tilt is a whole number of degrees from -35 to
        // 34.
        imageView.setRotation(ThreadLocalRandom.current().nextInt(-35, 35));

        ObjectAnimator animScaleXSmall = ObjectAnimator.ofFloat(imageView, "scaleX", 0.8f, 1.0f);
        ObjectAnimator animScaleYSmall = ObjectAnimator.ofFloat(imageView, "scaleY", 0.8f, 1.0f);
        ObjectAnimator animScaleXBig = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 2.0f);
        ObjectAnimator animScaleYBig = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 2.0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0f);

        // In the first phase the heart springs from 0.8 to full size over 1.5 s, following the
        // damped wobble of bounceInterpolate.
        AnimatorSet bounceAnimator = new AnimatorSet();
        bounceAnimator.playTogether(animScaleYSmall, animScaleXSmall);
        bounceAnimator.setInterpolator((Interpolator) input -> bounceInterpolate(input));
        bounceAnimator.setDuration(1500);

        // In the second phase the heart doubles in size and fades to transparent over 200 ms; this
        // phase starts only after the bounce finishes.
        AnimatorSet growAndFadeAnimator = new AnimatorSet();
        growAndFadeAnimator.playTogether(animScaleXBig, animScaleYBig, animAlpha);
        growAndFadeAnimator.setInterpolator(new LinearInterpolator());
        growAndFadeAnimator.setDuration(200);

        AnimatorSet heartAnimator = new AnimatorSet();
        heartAnimator.play(bounceAnimator).before(growAndFadeAnimator);
        // Removing the view when the animation ends keeps likesHeartLayout from filling up with
        // spent hearts.
        heartAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                likesHeartLayout.removeView(imageView);
            }
        });
        heartAnimator.start();
    }

    /**
     * Adds one to the locally stored count instead of fetching it again: a count of 4 becomes 5
     * and the label shows "5".
     */
    private void onLikeSuccess(MediaItem mediaItem, ApiResult result) throws Exception {
        mediaItem.setPosition(mediaItem.getPosition() + 1);
        mediaItem.setVideo(true);
        likesText.setText(String.valueOf(mediaItem.getPosition()));
    }

    /**
     * These static entry points only pass the click on to the private handler, with the activity
     * given explicitly.
     */
    public static void onHeartbeatClickStatic(CustomGPreviewActivity activity, View view) {
        activity.sendHeartbeat(view);
    }

    /**
     * The subscription is bound to ON_DESTROY, so a heartbeat still in flight is delivered while
     * the activity exists, even if it has stopped.
     */
    private void sendHeartbeat(View view) {
        MainRepository.getInstance()
                .loadHeartbeat(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(CustomGPreviewActivity::showHeartbeatResult, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * A gift id of 0 only shows a short success message; any other id is handed to the gift effect
     * player with a null second argument.
     */
    public static void showHeartbeatResult(HeartbeatBean result) throws Exception {
        if (result.getGiftId() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_heartbeat_success);
        } else {
            GiftEffectManager.getInstance().playGift(result.getGiftId(), null);
        }
    }

    /**
     * Damped sine. At x = 0 the sine term is sin(-π/2) = -1, so the result is 0. The envelope
     * 2^(-10x) falls to about 0.001 at x = 1, so after wobbling with a period of 0.15 of the input
     * the output settles near 1.
     */
    public static float bounceInterpolate(float x) {
        return (float) (Math.pow(2, -10 * x) * Math.sin((x - 0.0375) * (2 * Math.PI) / 0.15) + 1);
    }

    public static void onLikeClickStatic(CustomGPreviewActivity activity, View view) {
        activity.likeCurrentImage(view);
    }

    /**
     * The liked flag is set before the request, so later taps on the same item send nothing while
     * it is pending or after it succeeds; an error clears the flag so a later tap can retry. The
     * heart animation plays on every tap, whether a request is sent or not.
     */
    private void likeCurrentImage(View view) {
        MediaItem mediaItem = (MediaItem) previewItems.get(currentIndex);
        if (!mediaItem.isVideo()) {
            mediaItem.setVideo(true);
            MainRepository.getInstance()
                    .sendLike(userId, mediaItem.getMediaType(), mediaItem.getMediaType() == 3 ? mediaItem.getLocalPath() : mediaItem.getImageUrl())
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(result -> onLikeSuccess(mediaItem, result), throwable -> {
                        mediaItem.setVideo(false);
                        ServiceLocator.get(Logger.class).error(throwable);
                    });
        }
        playLikeAnimation();
    }

    public static void onBackClickStatic(CustomGPreviewActivity activity, View view) {
        activity.onBackClick(view);
    }

    /**
     * Opens album editing for the shown user, then finishes so this preview is not left on the
     * back stack.
     */
    private void onBackClick(View v) {
        AppNavigator.getInstance().toUserAlbumEdit(this, userId);
        finish();
    }

    /**
     * Runs from the 500 ms delayed post in initWindow, making the overlays visible after their
     * transparent start.
     */
    private void revealHeartbeatViews() {
        heartBeatLayout.setAlpha(1);
        likesText.setAlpha(1);
    }
}
