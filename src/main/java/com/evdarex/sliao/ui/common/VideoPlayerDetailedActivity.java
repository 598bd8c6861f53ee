/*
 * Plays one media item's video with tap-to-pause and, when the item's timestamp differs from the
 * signed-in user's id, adds like and heartbeat controls. The item arrives as a Parcelable under
 * EXTRA_VIDEO_PATH and is read in initBeforeView. initWindow then uses it to set the player
 * source, the long-press save menu and the like-status request. Like state lives in liked and
 * likeNum: applyLikeStatus fills them and onLikeClick updates them. Every server call observes on
 * the main thread and is bound to this activity's lifecycle, so results arriving after it ends are
 * dropped.
 */
package com.evdarex.sliao.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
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

import com.aliyun.player.bean.ErrorInfo;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGetResLikeStatusParamBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.dialog.CommonListSelectionDialog;
import com.evdarex.uikit.view.AlivcVideoPlayView;
import com.evdarex.uikit.view.ProgressWheel;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import resource.EggModule;
import app.inject.ServiceLocator;
import dispose.AutoDisposeHelper;
import app.common.MediaSaver;
import app.model5.MediaFileItem;
import result.ApiResult;
import schedulers.SchedulerProvider;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class VideoPlayerDetailedActivity extends BaseActivity {
    /**
     * Key for the whole MediaFileItem, not just a path, used in both the launch extras and the
     * saved instance state.
     */
    public static final String EXTRA_VIDEO_PATH = VideoPlayerDetailedActivity.class.getName() + ".camera_video_path";

    public CustomActionBar actionBar;
    public AlivcVideoPlayView videoView;
    public ImageView icon;
    public LinearLayout heartBeatLayout;
    public TextView likesText;
    public FrameLayout likesHeartLayout;
    public ProgressWheel loadingWheel;
    public MediaFileItem videoInfo;
    /**
     * liked blocks a second like request while one is pending or done; likeNum is the count last
     * loaded from the server and the base for the number shown after a successful like.
     */
    public boolean liked;
    public int likeNum;
    /**
     * Builds the launch extras that initBeforeView reads back.
     */
    public static Bundle createArguments(MediaFileItem info){
        Bundle bundle=new Bundle();
        bundle.putParcelable(EXTRA_VIDEO_PATH,info);
        return bundle;
    }
    /** 点赞动画 */
    public final void playLikeAnimation() {
        // Each call adds a fresh heart view to likesHeartLayout, so rapid taps stack several
        // hearts at once; each heart is removed by its own end listener.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.app_user_album_heart_likes_icon);
        //控件大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(70),
                DensityUtils.dpToPx(70)
        );
        //居中显示
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        //添加进去 就可以显示了
        likesHeartLayout.addView(imageView);
        //随机的旋转
        imageView.setRotation(ThreadLocalRandom.current().nextInt(-35,35));
        //动画们
        ObjectAnimator growXAnim1 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.8f, 1.0f);
        ObjectAnimator growYAnim1 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.8f, 1.0f);
        ObjectAnimator growXAnim2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 2.0f);
        ObjectAnimator growYAnim2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 2.0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
        //动画集合
        //横纵 放大缩小结合
        AnimatorSet biggerAnimatorSet = new AnimatorSet();
        //一起播放
        biggerAnimatorSet.playTogether(growYAnim1, growXAnim1);
        // First phase springs the heart from 0.8 to 1.0 scale over 1500 ms through elasticOut,
        // overshooting and then settling.
        biggerAnimatorSet.setInterpolator((Interpolator) input -> elasticOut(input));
        biggerAnimatorSet.setDuration(1500);
        //放大并淡出
        AnimatorSet shouldAnimatorSet = new AnimatorSet();
        //一起播放
        shouldAnimatorSet.playTogether(growXAnim2, growYAnim2, alphaAnim);
        shouldAnimatorSet.setInterpolator(new LinearInterpolator());
        // Second phase is 200 ms linear, doubling the scale while fading to fully transparent.
        shouldAnimatorSet.setDuration(200);
        //先播第一个动画 再播第二个 播完删除控件
        AnimatorSet animatorSet = new AnimatorSet();
        // Sequencing makes the fade start only after the spring ends, about 1.7 s in total.
        animatorSet.play(biggerAnimatorSet).before(shouldAnimatorSet);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the view here keeps the container from filling with finished, invisible
                // hearts.
                likesHeartLayout.removeView(imageView);
            }
        });
        //播放
        animatorSet.start();


    }
    /** 弹性缓出插值 */
    public static float elasticOut(float input) {
        // Decaying sine around 1 with period 0.15. At input 0: 2^0 * sin(-0.0375 * 2π / 0.15) + 1
        // = sin(-π/2) + 1 = 0. At input 1: 2^-10 * sin(150°) + 1 ≈ 1.0005, so the curve starts at
        // 0 and ends at about 1.
        return (float) (Math.pow(2.0, -10.0f * input) * Math.sin((input - 0.0375) * 6.283185307179586 / 0.15) + 1.0);
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins; on a fresh launch the intent extras are read instead.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        // initWindow and the click handlers read videoInfo without a null check, so it must be
        // present here.
        videoInfo = savedInstanceState.getParcelable(EXTRA_VIDEO_PATH);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_video_layout;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        videoView = findViewById(R.id.video_view);
        icon = findViewById(R.id.iv_icon);
        heartBeatLayout = findViewById(R.id.ll_heart_beat);
        likesText = findViewById(R.id.tv_likes);
        likesHeartLayout = findViewById(R.id.fl_likes_heart);
        loadingWheel = findViewById(R.id.pw_loading);
        actionBar.setBackIconResource(R.mipmap.app_icon_left_return_white);
        // Long-press saving is offered only for items flagged selected.
        if(videoInfo.isSelected()){
            videoView.setOnLongClickListener(this::onVideoLongClick);
        }
        // The spinner stays up until onPrepared hides it.
        loadingWheel.setVisibility(View.VISIBLE);
        videoView.setOnClickListener(this::onVideoClick);
        videoView.setListener(new AlivcVideoPlayView.PlayerListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_upload_user_video_err);
            }

            @Override
            public void onCompletion() {
                // When playback completes, the icon reappears, the same state onVideoClick leaves
                // after a pause.
                icon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepared() {
                loadingWheel.setVisibility(View.GONE);
            }
        });
        //创建对象，调用对应方法传递URL路径
        String videoPath=videoInfo.getUrl();
        Uri uri=Uri.parse(videoPath);
        // The stream plays from the item's URL, while the cover comes from EggModule keyed by the
        // item's path.
        videoView.setSourceWithCover(uri, ServiceLocator.get(EggModule.class).getEgg(videoInfo.getPath()));
        // With no signed-in user, no like status is fetched and the like and heartbeat views keep
        // their layout defaults.
        if (SelfRepository.getInstance().getSelfUser() == null) return;
        //不是自己 才发送点赞 心跳
        if (videoInfo.getTimestamp() == SelfRepository.getInstance().getSelfUser().getUserId()) {
            heartBeatLayout.setVisibility(View.GONE);
            likesText.setVisibility(View.GONE);
        } else {
            //获取喜欢状态
            loadLikeStatus();
            // 心跳 点赞
            heartBeatLayout.setVisibility(View.VISIBLE);
            likesText.setVisibility(View.VISIBLE);
            //延迟显示心跳、点赞
            heartBeatLayout.postDelayed(() -> showHeartBeatViews(), 500);
            //默认透明
            heartBeatLayout.setAlpha(0.0f);
            likesText.setAlpha(0.0f);
            //点击事件
            heartBeatLayout.setOnClickListener(this::sendHeartbeat);
            likesText.setOnClickListener(this::onLikeClick);
        }
    }
    /** 显示心跳、喜欢图标 */
    private void showHeartBeatViews() {
        heartBeatLayout.setAlpha(1.0f);
        likesText.setAlpha(1.0f);
    }
    /** 获取喜欢状态 */
    public final void loadLikeStatus() {
        // A one-item request, so the reply is read by index 0 in applyLikeStatus.
        List<MoLiaoGetResLikeStatusParamBean> inList = new ArrayList(1);
        MoLiaoGetResLikeStatusParamBean bean = new MoLiaoGetResLikeStatusParamBean();
        bean.setUrl(videoInfo.getPath());
        bean.setUserId(videoInfo.getTimestamp());
        bean.setType(videoInfo.getType());
        inList.add(bean);
        MainRepository.getInstance()
                .fetchLikeStatusList(inList)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::applyLikeStatus, ServiceLocator.get(Logger.class)::error);
    }
    /** 解析服务器返回的 喜欢信息 */
    private void applyLikeStatus(StatusBean status)throws Exception {
        // Only the first result is used, matching the single item sent by loadLikeStatus.
        StatusBean.ResultBean resultBean = status.getResults().get(0);
        likeNum = resultBean.getLikeNum();
        liked = resultBean.isLike();
        likesText.setText(String.valueOf(likeNum));
    }
    /**
     * Static entry that forwards to the private like handler.
     */
    public static void dispatchLikeClick(VideoPlayerDetailedActivity videoPlayerDetailedActivity, View view) {
        videoPlayerDetailedActivity.onLikeClick(view);
    }

    /** 调用底层接口执行点赞效果 */
    private void onLikeClick(View view) {
        //没有点赞时 执行点赞接口

        if (!liked) {
            // liked is set before the reply arrives, so taps made while the request is in flight
            // send nothing more. The error handler clears it so a later tap can retry.
            liked = true;
            MainRepository.getInstance()
                    .sendLike(videoInfo.getTimestamp(),videoInfo.getType(),videoInfo.getPath())
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(result -> onLikeSuccess(result), throwable -> {
                        liked = false;
                        ServiceLocator.get(Logger.class).error(throwable);
                    });
        }
        //点赞动画
        playLikeAnimation();
    }

    private void onLikeSuccess(ApiResult apiResult)throws Exception {
        //点赞成功
        liked = true;
        // Shows likeNum + 1 without changing likeNum; for example, a loaded count of 7 displays 8.
        likesText.setText(String.valueOf(likeNum + 1));
    }

    public static void dispatchHeartbeatClick(VideoPlayerDetailedActivity activity, View view) {
        activity.sendHeartbeat(view);
    }

    /** 调用底层接口执行心跳效果 */
    private void sendHeartbeat(View view) {

        // Sends a heartbeat for the item's timestamp value; the subscription is disposed at
        // ON_DESTROY.
        MainRepository.getInstance()
                .loadHeartbeat(videoInfo.getTimestamp())
                .observeOn(SchedulerProvider.mainThread())
                // 在指定生命周期中 断开订阅
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> handleHeartbeatResult(bean),
                        ServiceLocator.get(Logger.class)::error);
    }

    public static void handleHeartbeatResult(HeartbeatBean bean) throws Exception {
        //心跳返回的礼物为零 提示心跳成功
        if (bean.getGiftId() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_heartbeat_success);
        } else {
            //显示送你的礼物
            GiftEffectManager.getInstance().playGift(bean.getGiftId(),null);

        }
    }
    private void onVideoClick(View v){
        // Toggles playback and keeps the icon visible exactly while paused.
        if(videoView.isPlaying()){
            videoView.pause();
            icon.setVisibility(View.VISIBLE);
        }else{
            videoView.start();
            icon.setVisibility(View.GONE);
        }
    }
    private boolean onVideoLongClick(View v){
        showSaveDialog();
        // Returning true consumes the long press, so no click event follows it.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the item under the key initBeforeView checks first on recreation.
        outState.putParcelable(EXTRA_VIDEO_PATH,videoInfo);
    }

    private void onSaveOptionSelected(CommonListSelectionDialog dialog, int pos) {
        // onStop before the save and onStart in doFinally bracket the work, so onStart runs after
        // success, error or disposal.
        ServiceLocator.get(StartStopCallback.class).onStop();
        MediaSaver.saveVideo(videoInfo.getUrl(), null)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(VideoPlayerDetailedActivity::dismissLoading)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(VideoPlayerDetailedActivity::onImageSaved, ServiceLocator.get(Logger.class)::error);
    }

    public static void dismissLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void onImageSaved(File file) throws Exception {
        // A null file result gets no toast.
        if (file != null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_dialog_user_album_save_toasty);
        }
    }
    /** 保存弹窗 */
    public void showSaveDialog() {
        // The dialog lists a single option, so any selection triggers the save.
        CommonListSelectionDialog dialog = new CommonListSelectionDialog(this, Collections.singletonList(getString(R.string.app_dialog_user_album_save_context)));
        dialog.setItemListener(this::onSaveOptionSelected);
        dialog.show();
    }
}
