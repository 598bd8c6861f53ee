/*
 * Drives a pull-to-refresh feed of moments. initView builds the row adapter and refresh layout,
 * registers this object with two event clients and starts the first refresh. After that, refresh
 * and load-more pages of 20 come from the PageLoader. Row taps route through onItemChildClick to
 * image or video preview, voice playback, profile, like, delete, comment and chat or heartbeat
 * actions. One shared MediaPlayer plays voice clips, tracked by playingUrl, playingView and
 * prepared. Bus events and detail-screen results patch like and comment counts in place, and
 * onDetach releases the player and unregisters.
 */
package app.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.AudioBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.ImageBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.VideoBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;
import com.evdarex.sliao.ui.dynamic.DynamicGPreviewActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.TimeUtils;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import adapter.BaseRadioAdapter;

import app.api.Logger;

import androidx.activity.result.contract.ActivityResultContracts;

import res.DrawableResHelper;
import screen.ScreenUtil;

import dispose.AutoDisposeHelper;

import org.greenrobot.eventbus.Subscribe;

import app.holder.CommentCreatedEvent;
import app.holder.CommentDeletedEvent;
import app.holder.HeartbeatEvent;
import app.holder.LongHolder;
import app.holder.MomentLikeEvent;
import app.holder.ReplyCreatedEvent;
import app.holder.ReplyDeletedEvent;

import functions.Consumers;

import app.util.DensityUtils;
import app.util.ImageLoader;

import app.image.StarImageLoader;

import app.inject.ServiceLocator;

import app.model5.MediaFileItem;

import app.model2.MomentContent;

import app.navigation.AppNavigator;

import app.model.PhotoItem;

import app.ui2.CustomImagePhotoFragment;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.MomentProxy;
import app.user2.SelfRepository;

import schedulers.SchedulerProvider;

import util.CommonUtil;
import text.StringFormatter;

import io.reactivex.Single;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class DynamicListPresenter {
    /**
     * Spacing for the nested image grids: 8dp below and to the right of every cell. One instance
     * is shared by all grids, which is why convert removes it before adding it again.
     */
    public final RecyclerView.ItemDecoration spaceDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = DensityUtils.dpToPx(8f);
            outRect.right = DensityUtils.dpToPx(8f);
        }
    };
    /**
     * Used only to build the delete confirmation dialog; when it is null, confirmDelete does
     * nothing.
     */
    public Activity activity;
    public BaseRadioAdapter<MomentContent, BaseViewHolder> adapter;
    /**
     * Optional listener told about a completed delete; set through setCallback and checked for
     * null before use.
     */
    public Callback callback;
    /**
     * Source of feed pages and receiver of the index of a removed moment; it decides where each
     * page starts.
     */
    public final PageLoader pageLoader;
    public final LifecycleOwner lifecycleOwner;
    /**
     * Opens the moment detail screen; the screen's result is delivered to onDynamicResult.
     */
    public final ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Full URL (file server plus relative path) of the clip last handed to the player. playVoice
     * compares it with the joined URL to choose between toggling the current clip and switching to
     * another.
     */
    public String playingUrl;
    /**
     * Voice label whose animation belongs to the current clip; its drawable is reinstalled when
     * playback stops, completes, switches or is released.
     */
    public TextView playingView;
    /**
     * Created lazily by the first playVoice call and set back to null by releasePlayer.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True only after the asynchronous prepare of the current source has finished. It is cleared
     * on every reset, so a replay is never attempted on an unprepared player.
     */
    private boolean prepared;
    /**
     * Set by initView together with recyclerView. Every method that touches them or the adapter
     * needs initView to have run first.
     */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /**
     * AndroidX requires registerForActivityResult to be called before the caller reaches STARTED,
     * so this presenter has to be constructed early, for example during the host's onCreate.
     */
    public DynamicListPresenter(Activity activity, LifecycleOwner lifecycleOwner, ActivityResultCaller activityResultCaller, PageLoader pageLoader) {
        this.lifecycleOwner = lifecycleOwner;
        this.pageLoader = pageLoader;
        this.activity = activity;
        resultLauncher = activityResultCaller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onDynamicResult);
    }

    /**
     * A gift id of 0 means a plain heartbeat and only shows a toast; any other id plays that
     * gift's effect with no extra listener.
     */
    public static void showHeartbeatResult(HeartbeatBean beat) throws Exception {
        if (beat.getGiftId() == 0)
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_heartbeat_success);
        else
            GiftEffectManager.getInstance().playGift(beat.getGiftId(), null);
    }

    /**
     * Static bridge to the private click handler for callers that hold the presenter as a
     * parameter.
     */
    public static void dispatchItemChildClick(DynamicListPresenter dynamicListPresenter, BaseQuickAdapter adapter, View view, int position) {
        dynamicListPresenter.onItemChildClick(adapter, view, position);
    }

    /**
     * Dispatches by clicked view id; only the ids registered in initView's addChildClickViewIds
     * arrive here. The item is read from this.adapter, not from the adapter parameter.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        MomentContent item = this.adapter.getItem(position);
        if (view.getId() == R.id.rrv_cover) {
            // 图片或视频
            if (item.getContent().getType() == 1 && item.getContent().getVideo() != null) {
                // 视频
                previewVideo(item.getContent().getVideo(), item.getContent().getUser().getUserId());
            } else if (item.getContent().getType() == 0 && item.getContent().getImages().length > 0) {
                // 图片
                previewImages(null, Arrays.asList(item.getContent().getImages()), 0, view, item);
            }
        } else if (view.getId() == R.id.tv_voice_info && item.getContent().getAudio() != null) {
            // 播放语音
            playVoice(item.getContent().getAudio().getUrl(), (TextView) view);
        } else if (view.getId() == R.id.clv_avatar) {
            AppNavigator.getInstance().openUserHome(ActivityUtils.getTopActivity(), item.getContent().getUser().getUserId());
        } else if (view.getId() == R.id.iv_dl_delete) {
            if (item.getContent() != null) {
                // Only opens the confirmation dialog; nothing is deleted until the user confirms.
                confirmDelete(item.getContent().getId());
            }
        } else if (view.getId() == R.id.ll_likes) {
            // A like is never undone from the list. An already liked moment only shows a toast, so
            // requestLike is only ever called here with true.
            if (item.getContent().getIsLike()) {
                // 已点赞
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_dynamic_list_like_toasty);
            } else {
                requestLike(item.getContent().getId(), !item.getContent().getIsLike());
            }
        } else if (view.getId() == R.id.tv_comment) {
            // 查看评论
            AppNavigator.getInstance().toDynamicDetailForResult(ActivityUtils.getTopActivity(), resultLauncher, item.getContent().getId(), true);
        } else if (view.getId() == R.id.vw_btn_bg) {
            // 私聊
            if (!item.isPinned()) {
                // Unpinned rows open a private chat with the author; pinned rows send a heartbeat
                // to the author instead.
                AppNavigator.getInstance().toPrivateChat(ActivityUtils.getTopActivity(), item.getContent().getUser().getUserId(), false);
            } else {
                sendHeartbeat(item.getContent().getUser().getUserId());
            }
        }
    }

    /**
     * Resizes the cover view through a cloned ConstraintSet and then loads the image. Because the
     * set is cloned from the live layout, every other constraint in cl_dynamic_context is kept.
     */
    public final void loadCover(BaseViewHolder holder, int coverWidth, int coverHeight, String coverURL, boolean isVideo) {
        ConstraintLayout clDynamicContext = holder.getView(R.id.cl_dynamic_context);
        ConstraintSet set = new ConstraintSet();
        set.clone(clDynamicContext);//克隆当前的布局

        // Landscape covers fit their width to 261dp, others fit their height to 157dp
        double longWidth = 0, shortWidth = 0;
        if (coverWidth > coverHeight) {
            longWidth = (double) DensityUtils.dpToPx(261);
            shortWidth = coverWidth;
        } else {
            longWidth = (double) DensityUtils.dpToPx(157);
            shortWidth = coverHeight;
        }
        // Example: a 1080×720 cover gives percentage = px(261)/1080, so width is px(261) and
        // height is two thirds of it. A 720×1280 cover gives height px(157) and width 0.5625 ×
        // px(157). If both sizes are 0, the ratio is infinite and 0 × Infinity is NaN, which the
        // int casts turn into 0.
        double percentage = longWidth / (shortWidth * 1.0);
        int width = (int) (coverWidth * percentage);
        int height = (int) (coverHeight * percentage);
        // Only rrv_cover's width and height change in the set; applyTo writes them back to the
        // container.
        set.constrainWidth(R.id.rrv_cover, width);
        set.constrainHeight(R.id.rrv_cover, height);
        set.applyTo(clDynamicContext);
        // Video covers are loaded with placeholder 0 and no explicit size. Images get the default
        // star placeholder and the width and height computed above.
        if (isVideo) {
            ImageLoader.getInstance().loadVideoCover(holder.itemView.getContext(),
                    coverURL,
                    holder.getView(R.id.iv_list_image_and_video_cover),
                    0,
                    null);
        } else {
            ImageLoader.getInstance().loadSized(holder.itemView.getContext(),
                    coverURL,
                    holder.getView(R.id.iv_list_image_and_video_cover),
                    R.mipmap.app_today_star_moren,
                    width, height,
                    null);
        }
    }

    /**
     * Puts the voice animation drawable, sized 28.7×12dp, on the left of the label. This is how
     * labels are reset after playback ends, and playVoice later casts this left drawable to
     * AnimationDrawable to start and stop it.
     */
    public final void showVoiceAnimation(TextView textView) {
        Drawable drawable = DrawableResHelper.getDrawable(R.drawable.app_voice_dynamic_open_anim);
        drawable.setBounds(0, 0, DensityUtils.dpToPx(28.7f), DensityUtils.dpToPx(12f));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Opens the full-screen gallery for a moment's images at the given index, stopping any voice
     * clip first. Returns without action when the list is empty or no self user is available.
     */
    public final void previewImages(RecyclerView recyclerView, final List<ImageBean> items, int position, View view, MomentContent moment) {
        stopPlayback();
        if (items.isEmpty()) return;

        final TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser == null) return;

        List<PhotoItem> photos = new ArrayList<>(items.size());
        for (int i = 0, size = items.size(); i < size; i++) {
            ImageBean photoPath = items.get(i);
            PhotoItem info = new PhotoItem();
            info.setPhotoPath(photoPath.getUrl());
            // From a single cover (recyclerView is null), every photo takes the clicked view's
            // on-screen rectangle as its transition bounds.
            if (recyclerView == null) {
                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);
                info.setBounds(bounds);
            } else {
                // From a grid, photo i uses the on-screen rectangle of grid cell i, shifted down
                // by the status bar height. Cells without a laid-out holder leave that photo
                // without bounds.
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if (viewHolder != null) {
                    Rect bounds = new Rect();
                    viewHolder.itemView.getGlobalVisibleRect(bounds);
                    bounds.offset(0, ScreenUtil.getStatusBarHeight());
                    info.setBounds(bounds);
                }
            }

            info.setHeight(photoPath.getHeight());
            info.setWidth(photoPath.getWidth());

            photos.add(info);
        }

        com.previewlibrary.GPreviewBuilder builder = com.previewlibrary.GPreviewBuilder.from(ActivityUtils.getTopActivity());
        // The final argument is true only when the author is another user of a different gender,
        // the same test convert uses for the button group.
        builder.to(DynamicGPreviewActivity.class, DynamicGPreviewActivity.buildArguments(moment.getContent().getUser().getUserId(), moment.getContent().getId(), moment.getContent().getIsLike(), moment.getContent().getLikeNum(), moment.getContent().getUser().getUserId() != selfUser.getUserId() && moment.getContent().getUser().getGender() != selfUser.getGender()))
                .setData(photos)
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(true)
                .setFullscreen(false)
                .start(StarImageLoader.getInstance());
    }

    /**
     * Packs the video into a MediaFileItem for the player screen: the url goes in path, the author
     * id in timestamp, type 3, the height in status and the width in size. Any voice clip is
     * paused first.
     */
    public final void previewVideo(VideoBean video, long userId) {
        stopPlayback();
        MediaFileItem mediaFile = new MediaFileItem();
        mediaFile.setPath(video.getUrl());
        mediaFile.setTimestamp(userId);
        mediaFile.setSelected(false);
        mediaFile.setType(3);
        mediaFile.setStatus(video.getHeight());
        mediaFile.setSize(video.getWidth());

        AppNavigator.getInstance().toVideoPlayerDetailed(ActivityUtils.getTopActivity(), mediaFile);
    }

    /**
     * Success is ignored and errors are only logged. The row's like state changes in onMomentLike
     * when a MomentLikeEvent arrives. The subscription is disposed at ON_DESTROY of
     * lifecycleOwner.
     */
    public final void requestLike(long dynamicId, boolean isLike) {
        MomentProxy.getInstance()
                .likeMomentAsync(dynamicId, isLike)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Toggles or switches voice playback for a label. Example: the first tap on clip A resets the
     * player, starts the async prepare and the animation, and records A. A second tap while A
     * plays pauses it. A tap after a pause or completion replays A from 0 once it is prepared. A
     * tap on clip B resets A's label and starts B.
     */
    public final void playVoice(String url, TextView textView) {
        // Requires the left compound drawable to be the AnimationDrawable installed by
        // showVoiceAnimation during binding.
        AnimationDrawable drawable = (AnimationDrawable) textView.getCompoundDrawables()[0];

        ConfigManager manager = ConfigManager.getInstance();
        ConfigBean config = manager.getCachedApiConfig();
        // The relative path is joined to the file server URL from the cached config;
        // requireNonNull throws if no config is cached yet.
        url = CommonUtil.joinUrl(Objects.requireNonNull(config).getFileServerUrl(), url);

        // Listeners are attached once, when the player is created, and stay in effect across later
        // reset calls.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Clearing playingUrl makes the next tap take the switch branch and prepare the source
            // again.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                playingUrl = null;
                // onPlayError returns false, which by MediaPlayer's contract marks the error
                // unhandled. The completion listener then runs and resets the label.
                return onPlayError(mp, what, extra);
            });
            // Completion only resets the label. playingUrl and prepared are kept, so the next tap
            // on the same label replays from the start.
            mediaPlayer.setOnCompletionListener(this::onPlayCompleted);
            // Playback may only start once the asynchronous prepare has finished
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
            });
        }
        if (Objects.equals(playingUrl, url)) {
            if (mediaPlayer.isPlaying()) {// 暂停
                mediaPlayer.pause();
                drawable.stop();
            } else if (prepared) {// 播放
                // Seeking to 0 means a paused clip restarts from the beginning instead of resuming
                // where it stopped.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                drawable.start();
            }
        } else {// 另选一条
            // reset is needed before setDataSource on a player that already had a source.
            mediaPlayer.reset();
            prepared = false;
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The previous clip's label gets its drawable reinstalled before this label's
            // animation starts.
            if (playingView != null)
                showVoiceAnimation(playingView);

            // The animation starts right away; the audio begins later, when the prepared listener
            // fires.
            drawable.start();
            playingUrl = url;
            playingView = textView;
        }
    }

    /**
     * Always reports the error as unhandled.
     */
    public static boolean onPlayError(MediaPlayer player, int what, int extra) {
        return false;
    }

    /**
     * Only resets the label of the current clip; the player keeps its source.
     */
    private void onPlayCompleted(MediaPlayer player) {
        showVoiceAnimation(playingView);
    }

    /**
     * Pauses without clearing playingUrl or prepared, so tapping the same label later replays from
     * 0. Called before image or video preview and through pausePlayback.
     */
    public final void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (playingView != null) {
            showVoiceAnimation(playingView);
        }
    }

    /**
     * A count of 0 shows the comment label text. Counts above 99 get a plus sign appended to the
     * actual number, so 150 shows as 150+ and 42 shows as 42.
     */
    public final void setCommentText(TextView textView, int commentNum) {
        textView.setText(commentNum == 0 ?
                Utils.getApp().getString(R.string.app_activity_dynamic_list_comment)
                : StringFormatter.format(commentNum > 99 ? "%d+" : "%d", commentNum));
    }

    /**
     * Frees the native player and clears playingUrl, so the next playVoice creates a new player
     * and prepares again. Called from onDetach.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playingUrl = null;

            if (playingView != null)
                showVoiceAnimation(playingView);
        }
    }

    /**
     * Applies counts returned by the detail screen to the first matching moment and redraws the
     * row only when a value changed. Example: stored 3 likes and 5 comments, result 4 and 5: the
     * like count is updated and notifyItemChanged is called once.
     */
    public final void updateDynamic(long momentId, int likeNum, int commentNum) {
        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomentContent item = adapter.getItem(i);
            if (item.getContent().getId() == momentId) {
                boolean change = false;
                if (item.getContent().getLikeNum() != likeNum) {
                    item.getContent().setLikeNum(likeNum);
                    change = true;
                }
                if (item.getContent().getCommentNum() != commentNum) {
                    item.getContent().setCommentNum(commentNum);
                    change = true;
                }
                if (change) {
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * Event handlers run on the main thread and only receive events after initView has registered
     * this object with the two clients.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCreated(CommentCreatedEvent event) {
        addComment(event.getMomentId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDeleted(CommentDeletedEvent event) {
        removeComment(event.getMomentId());
    }

    /**
     * Removes the first moment whose id equals the event value and stops searching.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(LongHolder event) {
        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomentContent item = adapter.getItem(i);
            if (item.getContent().getId() == event.getValue()) {
                adapter.removeAt(i);
                // Called after removeAt, so the list passed no longer holds the moment; the offset
                // passed is the removed item's former index and the limit is 20.
                pageLoader.onPageLoaded(i, 20, adapter.getData());

                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCreated(ReplyCreatedEvent event) {
        addComment(event.getMomentId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyDeleted(ReplyDeletedEvent event) {
        removeComment(event.getMomentId());
    }

    /**
     * Unpins every moment by that user, not only the first. Rows with a bound holder also have
     * their views changed in place without notifyItemChanged. getViewByPosition returns null for
     * other rows, so those only get the data change and show it when convert runs again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartbeat(HeartbeatEvent event) {
        long userId = event.getUserId();
        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomentContent contentBean = adapter.getItem(i);
            if (contentBean.getContent().getUser().getUserId() == userId) {
                contentBean.setPinned(false);

                TextView btnText = (TextView) adapter.getViewByPosition(i, R.id.tv_btn_txt);
                if (btnText != null) {
                    btnText.setVisibility(View.GONE);
                }
                View right_bg = adapter.getViewByPosition(i, R.id.vw_btn_bg);
                ImageView right_icon = (ImageView) adapter.getViewByPosition(i, R.id.iv_icon);

                // The button views are only edited when all three were found; each of them ends up
                // hidden.
                if (btnText != null && right_bg != null && right_icon != null) {
                    btnText.setText(R.string.app_home_private_letter);
                    // 中间按钮
                    right_bg.setBackgroundResource(R.mipmap.app_home_user_list_bg2);
                    right_icon.setImageResource(R.mipmap.app_home_user_list_letter);
                    right_bg.setVisibility(View.GONE);
                    right_icon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Flips the like flag, moves the count by one and updates the heart and label if the row is
     * bound. Example: 7 likes with isLike true gives 8. Unlike convert, the label here shows the
     * plain number without a trailing plus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentLike(MomentLikeEvent event) {
        long momentId = event.getMomentId();
        boolean isLike = event.isLike();

        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomentContent item = adapter.getItem(i);
            DetailBean dynamicBean = item.getContent();
            if (dynamicBean.getId() != momentId) {
                continue;
            }

            dynamicBean.setIsLike(isLike);
            int likeCount = dynamicBean.getLikeNum();
            likeCount = isLike ? ++likeCount : --likeCount;
            dynamicBean.setLikeNum(likeCount);
            TextView likeTv = (TextView) adapter.getViewByPosition(i, R.id.tv_likes);
            GifImageView gifLike = (GifImageView) adapter.getViewByPosition(i, R.id.gif_heat);
            if (likeTv != null && gifLike != null) {
                gifLike
                        .setImageResource(isLike ? R.mipmap.app_dynamic_likes_red : R.mipmap.app_dynamic_likes_gray);
                likeTv.setText(dynamicBean.getLikeNum() == 0 ?
                        Utils.getApp().getString(R.string.app_activity_dynamic_list_like)
                        : String.valueOf(dynamicBean.getLikeNum()));
            }

            break;
        }
    }

    /**
     * Adds one to the first matching moment's comment count and redraws a bound row's label
     * through setCommentText. Used for both new comments and new replies.
     */
    public final void addComment(long momentId) {
        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomentContent item = adapter.getItem(i);
            DetailBean detailImage = item.getContent();

            if (detailImage.getId() != momentId) {
                continue;
            }

            detailImage.setCommentNum(detailImage.getCommentNum() + 1);
            TextView commentTv = (TextView) adapter.getViewByPosition(i, R.id.tv_comment);
            if (commentTv != null) {
                setCommentText(commentTv, detailImage.getCommentNum());
            }
            break;
        }
    }

    /**
     * Mirrors addComment with a decrement of one; used for both deleted comments and deleted
     * replies.
     */
    public final void removeComment(long momentId) {
        for (int i = 0, size = adapter.getData().size(); i < size; i++) {
            MomentContent item = adapter.getItem(i);
            DetailBean dynamicBean = item.getContent();

            if (dynamicBean.getId() != momentId) {
                continue;
            }

            dynamicBean.setCommentNum(dynamicBean.getCommentNum() - 1);
            TextView commentTv = (TextView) adapter.getViewByPosition(i, R.id.tv_comment);
            if (commentTv != null) {
                setCommentText(commentTv, dynamicBean.getCommentNum());
            }

            break;
        }
    }

    /**
     * The dialog stays open while the delete request runs. It closes in deleteMoment only after
     * success; on error the failure is only logged and the dialog remains.
     */
    public final void confirmDelete(long momentId) {
        if (activity != null) {
            CommonWhiteDialog mDialog = new CommonWhiteDialog(activity);
            mDialog.setTitleText(activity.getString(R.string.app_remove_tips));
            mDialog.setContentText(activity.getString(R.string.app_delete_dl_context_tips));
            mDialog.show();
            mDialog.showButtons();
            mDialog.setCancelable(true);
            mDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog sweetAlertDialog) {
                    MomentProxy.getInstance()
                            .deleteMomentAsync(momentId)
                            .observeOn(SchedulerProvider.mainThread())
                            .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(result -> deleteMoment(sweetAlertDialog), ServiceLocator.get(Logger.class)::error);
                }

                @Override
                public void onCancel(CommonWhiteDialog sweetAlertDialog) {
                    if (sweetAlertDialog != null)
                        sweetAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Reloads the list from the first page instead of removing the row locally, then closes the
     * dialog and notifies the callback if one is set.
     */
    private void deleteMoment(CommonWhiteDialog sweetAlertDialog) throws Exception {
        refreshLayout.autoRefresh();
        if (sweetAlertDialog != null)
            sweetAlertDialog.dismiss();

        if (callback != null) {
            callback.onDeleted();
        }
    }

    /**
     * The result is shown by showHeartbeatResult on the main thread; errors are logged.
     */
    public final void sendHeartbeat(long userId) {
        MainRepository.getInstance()
                .loadHeartbeat(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(DynamicListPresenter::showHeartbeatResult, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Only an OK result with extras updates the list. Missing keys read as 0, because Bundle's
     * getLong and getInt default to 0.
     */
    private void onDynamicResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                BaseBundle extras = data.getExtras();
                if (extras != null) {
                    updateDynamic(
                            extras.getLong(DynamicDetailActivity.EXTRA_MOMENT_ID)
                            , extras.getInt(DynamicDetailActivity.EXTRA_LIKE_NUM)
                            , extras.getInt(DynamicDetailActivity.EXTRA_COMMENT_NUM)
                    );
                }
            }
        }
    }

    /**
     * Counterpart of initView: it releases the voice player and unregisters from the two clients
     * registered there.
     */
    public void onDetach() {
        releasePlayer();

        MainRepository.getInstance().getClient().unregister(this);
        MomentProxy.getInstance().getClient().unregister(this);
    }

    /**
     * Notified after a moment was deleted and a refresh of the list has been started.
     */
    public interface Callback {
        void onDeleted();
    }

    /**
     * Pull-to-refresh loads the newest 20 moments and replaces the list. doFinally stops both the
     * refresh and the load-more indicators, whether the request succeeds or fails.
     */
    private void onRefresh(RefreshLayout layout) {
        pageLoader.fetchLatest(20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::completeRefresh)
                .as(AutoDisposeHelper.autoDispose(
                        AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::replaceData, ServiceLocator.get(Logger.class)::error);
    }

    private void completeRefresh() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Fewer than 20 items means the last page was reached, so load-more is turned off; exactly 20
     * leaves it on.
     */
    private void replaceData(List<MomentContent> guards) throws Exception {
        adapter.setList(guards);
        refreshLayout.setNoMoreData(guards.size() < 20);
    }

    private void onLoadMore(RefreshLayout layout) {
        loadMore();
    }

    /**
     * Loads the next 20 moments through the PageLoader and appends them; it is also the target of
     * the load-more listener.
     */
    public final void loadMore() {
        pageLoader.fetchMore(20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::completeLoadMore)
                .as(AutoDisposeHelper.autoDispose(
                        AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::appendPage, ServiceLocator.get(Logger.class)::error);
    }

    private void completeLoadMore() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Same rule as replaceData: a short page ends load-more, a full page of 20 keeps it on.
     */
    private void appendPage(List<MomentContent> items) throws Exception {
        adapter.addData(items);
        refreshLayout.setNoMoreData(items.size() < 20);
    }

    /**
     * Pauses voice playback and resets the playing label's drawable, keeping the player for later
     * taps.
     */
    public void pausePlayback() {
        stopPlayback();
    }

    /**
     * Must run before the other methods, because it creates the adapter and finds refreshLayout
     * and recyclerView in the given view. It ends by starting the first refresh and registering
     * for events.
     */
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_dynamic);

        adapter = new BaseRadioAdapter<MomentContent, BaseViewHolder>(R.layout.app_item_dynamic) {

            @Override
            public void convert(BaseViewHolder holder, MomentContent item) {

                Context mContext = holder.itemView.getContext();

                ImageView portraitIv = holder.getView(R.id.iv_avatar);
                // 头像
                ImageLoader.getInstance().load(mContext,
                        item.getContent().getUser().getPortrait(),
                        portraitIv,
                        null);

                // 昵称
                holder.setText(R.id.tv_user_name, item.getContent().getUser().getNickName());
                TextView genderTv = holder.getView(R.id.tv_age);
                TextView addressTv = holder.getView(R.id.tv_dynamic_adress);
                // With a region, the outline icon and the region text prefixed by a space are
                // shown; without one, both are cleared so a recycled holder shows nothing.
                if (item.getContent().getUser().getRegion() != null) {
                    Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_outline);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    addressTv.setCompoundDrawables(drawable, null, null, null);
                    Log.e("BaseQuickAdapter", "BaseQuickAdapter--getRegion--" + item.getContent().getUser().getRegion());
                    addressTv.setText(" " + item.getContent().getUser().getRegion());
                } else {
                    addressTv.setCompoundDrawables(null, null, null, null);
                    addressTv.setText("");
                }
                // 年龄
                genderTv.setVisibility(View.GONE);
                genderTv.setText(String.valueOf(item.getContent().getUser().getAge()));
                //实名认证
                holder.setGone(R.id.iv_is_authentication, true);
                holder.setGone(R.id.iv_real_authentication, true);

                // 发布时间
                holder.setText(R.id.tv_dynamic_time, TimeUtils.formatDateTime(item.getContent().getTime()));
                // 点赞
                TextView likesTv = holder.getView(R.id.tv_likes);
                // The heart image follows the like flag; the like label uses the same zero and
                // above-99 rules as setCommentText.
                holder.setImageResource(R.id.gif_heat, item.getContent().getIsLike() ? R.mipmap.app_dynamic_likes_red : R.mipmap.app_dynamic_likes_gray);
                likesTv.setText(item.getContent().getLikeNum() == 0 ?
                        Utils.getApp().getString(R.string.app_activity_dynamic_list_like)
                        : StringFormatter.format(item.getContent().getLikeNum() > 99 ? "%d+" : "%d", item.getContent().getLikeNum()));
                // 评论
                setCommentText(holder.getView(R.id.tv_comment), item.getContent().getCommentNum());
                // 动态内容
                holder.setText(R.id.tv_dynamic_txt, TextUtils.isEmpty(item.getContent().getContent()) ? "" : item.getContent().getContent());
                holder.setGone(R.id.tv_dynamic_txt, TextUtils.isEmpty(item.getContent().getContent()));
                // 右边私聊按钮
                TextView btnText = holder.getView(R.id.tv_btn_txt);
                View right_bg = holder.getView(R.id.vw_btn_bg);
                ImageView btnDel = holder.getView(R.id.iv_dl_delete);
                ImageView right_icon = holder.getView(R.id.iv_icon);

                // For another user of a different gender, all four button views are hidden and
                // only their text and images follow the pin state. Otherwise, including when no
                // self user is available, the three chat views are hidden and the delete icon is
                // shown.
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user != null && user.getUserId() != item.getContent().getUser().getUserId() && user.getGender() != item.getContent().getUser().getGender()) {
                    btnDel.setVisibility(View.GONE);
                    btnText.setVisibility(View.GONE);
                    right_bg.setVisibility(View.GONE);
                    right_icon.setVisibility(View.GONE);
                    if (!item.isPinned()) {
                        btnText.setText(R.string.app_home_private_letter);
                        // 中间按钮
                        right_bg.setBackgroundResource(R.mipmap.app_home_user_list_bg);
                        right_icon.setImageResource(R.mipmap.app_home_user_list_letter);
                    } else {
                        btnText.setText(R.string.app_home_title_heart);
                        // 中间按钮
                        right_bg.setBackgroundResource(R.mipmap.app_home_user_list_bg);
                        right_icon.setImageResource(R.mipmap.app_home_user_list_heart);
                    }
                } else {
                    btnText.setVisibility(View.GONE);
                    right_bg.setVisibility(View.GONE);
                    right_icon.setVisibility(View.GONE);
                    btnDel.setVisibility(View.VISIBLE);
                }
                //图片或语音
                switch (item.getContent().getType()) {
                    case 0:
                        List<ImageBean> image = Arrays.asList(item.getContent().getImages());
                        // The image count picks the layout. 0 hides the media area, 1 uses the
                        // sized cover, 2 or 4 use a two-column grid of 126dp cells, and any other
                        // count (3, or 5 or more) uses a three-column grid of 82dp cells.
                        if (image.size() == 0) {
                            holder.setGone(R.id.cl_dynamic_context, true);
                            break;
                        }
                        if (image.size() == 1) {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, false);
                            holder.setGone(R.id.iv_video_icon, true);
                            holder.setGone(R.id.tv_voice_info, true);
                            holder.setGone(R.id.rv_dynamic_img, true);
                            loadCover(holder, image.get(0).getWidth(), image.get(0).getHeight(), image.get(0).getUrl(), false);
                            break;
                        }
                        if (image.size() == 2 || image.size() == 4) {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, true);
                            holder.setGone(R.id.iv_video_icon, true);
                            holder.setGone(R.id.tv_voice_info, true);
                            holder.setGone(R.id.rv_dynamic_img, false);
                            RecyclerView twoColumnImageList = holder.getView(R.id.rv_dynamic_img);
                            // A new layout manager and a new image adapter are created on every
                            // bind of the row.
                            twoColumnImageList.setLayoutManager(new GridLayoutManager(mContext, 2));
                            BaseRadioAdapter<ImageBean, BaseViewHolder> twoColumnAdapter = new BaseRadioAdapter<ImageBean, BaseViewHolder>(R.layout.app_item_dynamic_image, image) {

                                @Override
                                public void convert(BaseViewHolder helper, ImageBean item) {
                                    View rlImage = helper.getView(R.id.rrv_cover);
                                    ViewGroup.LayoutParams params = rlImage.getLayoutParams();
                                    params.height = DensityUtils.dpToPx(126);
                                    rlImage.setLayoutParams(params);
                                    ImageLoader.getInstance().loadSized(helper.itemView.getContext(),
                                            item.getUrl(),
                                            helper.getView(R.id.iv_image_and_video_cover),
                                            0, DensityUtils.dpToPx(126), DensityUtils.dpToPx(126), null);
                                }
                            };
                            twoColumnAdapter.setOnItemClickListener(((clickedAdapter, view, position) -> previewTwoColumnImages(twoColumnImageList, twoColumnAdapter, item, clickedAdapter, view, position)));
                            // Removing the shared decoration first keeps it from being added twice
                            // when a recycled holder's grid is bound again, which would double the
                            // spacing.
                            twoColumnImageList.removeItemDecoration(spaceDecoration);
                            twoColumnImageList.addItemDecoration(spaceDecoration);
                            twoColumnImageList.setAdapter(twoColumnAdapter);
                            break;
                        }

                        holder.setGone(R.id.cl_dynamic_context, false);
                        holder.setGone(R.id.rrv_cover, true);
                        holder.setGone(R.id.iv_video_icon, true);
                        holder.setGone(R.id.tv_voice_info, true);
                        holder.setGone(R.id.rv_dynamic_img, false);
                        RecyclerView threeColumnImageList = holder.getView(R.id.rv_dynamic_img);
                        // Same steps as the two-column grid, but with three columns and smaller
                        // cells.
                        threeColumnImageList.setLayoutManager(new GridLayoutManager(mContext, 3));
                        BaseRadioAdapter<ImageBean, BaseViewHolder> threeColumnAdapter = new BaseRadioAdapter<ImageBean, BaseViewHolder>(R.layout.app_item_dynamic_image, image) {

                            @Override
                            public void convert(BaseViewHolder helper, ImageBean item) {
                                View rlImage = helper.getView(R.id.rrv_cover);
                                ViewGroup.LayoutParams params = rlImage.getLayoutParams();
                                params.height = DensityUtils.dpToPx(82);
                                rlImage.setLayoutParams(params);
                                ImageLoader.getInstance().loadSized(helper.itemView.getContext(),
                                        item.getUrl(),
                                        helper.getView(R.id.iv_image_and_video_cover),
                                        0, DensityUtils.dpToPx(82), DensityUtils.dpToPx(82), null);
                            }
                        };
                        threeColumnAdapter.setOnItemClickListener(((clickedAdapter, view, position) -> previewThreeColumnImages(threeColumnImageList, threeColumnAdapter, item, clickedAdapter, view, position)));
                        threeColumnImageList.removeItemDecoration(spaceDecoration);
                        threeColumnImageList.addItemDecoration(spaceDecoration);
                        threeColumnImageList.setAdapter(threeColumnAdapter);
                        break;

                    case 1:
                        VideoBean video = item.getContent().getVideo();
                        if (video != null) {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, false);
                            holder.setGone(R.id.iv_video_icon, false);
                            holder.setGone(R.id.tv_voice_info, true);
                            holder.setGone(R.id.rv_dynamic_img, true);
                            // The video's own width and height drive the cover size, and its url
                            // is passed as the cover source.
                            loadCover(holder, video.getWidth(), video.getHeight(), video.getUrl(), true);
                        } else {
                            holder.setGone(R.id.cl_dynamic_context, true);
                        }
                        break;

                    case 2:
                        AudioBean audio = item.getContent().getAudio();
                        if (audio != null) {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, true);
                            holder.setGone(R.id.iv_video_icon, true);
                            holder.setGone(R.id.tv_voice_info, false);
                            holder.setGone(R.id.rv_dynamic_img, true);
                            TextView voiceInfoTv = holder.getView(R.id.tv_voice_info);
                            // The duration is in milliseconds and divided down to whole seconds,
                            // so 15500 becomes 15.
                            holder.setText(R.id.tv_voice_info, StringFormatter.format(
                                    Utils.getApp().getString(R.string.app_activity_dynamic_list_voice_time),
                                    audio.getDuration() / 1000L));
                            // Reinstalls the animation drawable that playVoice casts and animates
                            // for this label.
                            showVoiceAnimation(voiceInfoTv);
                        } else {
                            holder.setGone(R.id.cl_dynamic_context, true);
                        }
                        break;
                }
            }

        };
        // Only these view ids are forwarded to onItemChildClick.
        adapter.addChildClickViewIds(R.id.clv_avatar, R.id.iv_dl_delete, R.id.ll_likes, R.id.tv_comment,
                R.id.tv_voice_info, R.id.rrv_cover, R.id.vw_btn_bg);
        adapter.setOnItemChildClickListener(this::onItemChildClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.app_dynamic_recyclerview_empty);
        refreshLayout.setRefreshHeader(new ClassicsHeader(view.getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(view.getContext()));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // Shows the header and triggers onRefresh, which loads the first page.
        refreshLayout.autoRefresh();

        // From here on, the @Subscribe handlers receive events until onDetach unregisters them.
        MainRepository.getInstance().getClient().register(this);
        MomentProxy.getInstance().getClient().register(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Grid clicks pass the grid adapter's images and the clicked index, so previewImages can take
     * each photo's bounds from the grid cells.
     */
    private void previewTwoColumnImages(RecyclerView recyclerView, BaseRadioAdapter adapter, MomentContent item, BaseQuickAdapter clickedAdapter, View view, int position) {
        previewImages(recyclerView, adapter.getData(), position, view, item);
    }

    private void previewThreeColumnImages(RecyclerView recyclerView, BaseRadioAdapter adapter, MomentContent item, BaseQuickAdapter clickedAdapter, View view, int position) {
        previewImages(recyclerView, adapter.getData(), position, view, item);
    }

    /**
     * Supplies pages of moments. fetchLatest and fetchMore receive the page size of 20. After a
     * delete, onPageLoaded receives the removed item's index, 20 and the current list.
     */
    public interface PageLoader {
        Single<List<MomentContent>> fetchLatest(int limit);

        Single<List<MomentContent>> fetchMore(int limit);

        void onPageLoaded(int offset, int limit, List<MomentContent> items);
    }

}
