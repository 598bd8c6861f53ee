/*
 * Shows a paginated, pull-to-refresh feed of moments (text, image, video or voice posts) in a
 * RecyclerView and handles the taps on each row. The views are built on the first onResume after
 * each view creation: initViews wires the refresh layout, the row adapter and a MomentListEvents
 * helper, then starts an auto refresh. onRefresh and onLoadMore choose a loader by the "flag"
 * argument, and both loaders end in bindListData. A single shared MediaPlayer plays one voice clip
 * at a time, tracked by playingUrl, playingView and prepared; it is paused in onPause and released
 * in onDestroyView. Like and comment counts edited on the detail screen come back through
 * activityLauncher and are patched into the list in place.
 */
package app.dynamic.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRadioAdapter;
import app.api.Logger;
import base.BaseFragment;
import app.defaults.Defaults;
import app.dynamic.MomentListEvents;
import app.gesture.GestureCallback;
import app.gesture.GestureHandler;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.model.PhotoItem;
import app.model2.MomentContent;
import app.model5.MediaFileItem;
import app.navigation.AppNavigator;
import res.DrawableResHelper;
import screen.ScreenUtil;
import text.StringFormatter;
import util.CommonUtil;
import app.ui2.CustomImagePhotoFragment;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.AudioBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.ImageBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.VideoBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;
import com.evdarex.sliao.ui.dynamic.DynamicGPreviewActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.TimeUtils;
import com.xiayueapp.love.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 动态列表Fragment
 */
public class DynamicListFragment extends BaseFragment {

    /**
     * Declares no members, and nothing in this class implements it.
     */
    public interface Host {
    }

    /**
     * Passed as the size of each recommend request, and requestRecommend compares it with the
     * response size: a page shorter than 10 marks the list as having no more data. The focus mode
     * also passes it as the page argument of loadMore.
     */
    public final int pageSize = 10;
    /**
     * Created lazily by the first togglePlayVoice call and set back to null by releasePlayer, so
     * every use checks for null or recreates it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * The voice TextView whose icon belongs to the current clip; switching clips, pausing and
     * releasing reset this view's icon.
     */
    public TextView playingView;
    /**
     * Full URL of the clip loaded into mediaPlayer, or null when nothing is loaded, after an
     * error, or after a reset. togglePlayVoice compares it with the requested URL to decide
     * between toggling the current clip and loading a new one.
     */
    public String playingUrl;
    /**
     * Becomes true only in the prepared listener and false whenever a new source is loaded, so a
     * replay is attempted only once prepareAsync has finished.
     */
    private boolean prepared;


    /**
     * The view fields below are assigned in initViews and stay null until the first onResume.
     */
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public BaseRadioAdapter<MomentContent, BaseViewHolder> adapter;

    /**
     * Set by newInstance. The delete, follow and like subscriptions are disposed at this owner's
     * ON_DESTROY, not at the fragment's own.
     */
    public LifecycleOwner lifecycleOwner;

    /**
     * Cursor for the focus feed: the id of the last moment in the most recent focus response, sent
     * with the next request. onRefresh clears it in focus mode so the feed starts over.
     */
    public Long lastId;
    /**
     * One-based page counter. onRefresh sets it to 1 and onLoadMore increments it before
     * requesting, so any value above 1 makes bindListData append instead of replace.
     */
    public int page = 1;

    /**
     * Read from the arguments in onCreate. 0 selects the recommend loader and 1 the focus loader;
     * any other value makes refresh and load more request nothing.
     */
    public int flag;

    /**
     * Assigned this fragment in onCreate. The local named self inside the row binder is a
     * different variable that holds the signed-in user.
     */
    public ActivityResultCaller self;

    /**
     * Created in initViews around the adapter and unregistered in onDestroyView, so its listeners
     * live only as long as the current view.
     */
    public MomentListEvents dynamicHelper;
    /**
     * Built once and kept across view recreation. Its callback reads gestureListener at tap time,
     * so single and double taps on the list reach whatever listener is current, and are dropped
     * while that listener is null.
     */
    public GestureDetector gestureDetector;
    public GestureCallback gestureListener;

    /**
     * Adapter position of the item most recently given the pinned highlight by
     * highlightRandomItem, or null when there is none or when the stored index has gone past the
     * end of the list.
     */
    public Integer playingIndex;
    /**
     * The recommend request still in flight. It is disposed before a new one starts, so only the
     * latest response reaches the list, and its doFinally clears it.
     */
    public io.reactivex.disposables.Disposable requestDisposable;

    /**
     * Registered in onCreate because registerForActivityResult must be called before the fragment
     * is started. It is handed to the navigator when the detail screen is opened.
     */
    public ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Puts the flag into the arguments, where onCreate reads it back with requireArguments, and
     * stores the lifecycle owner straight into its field.
     */
    @NonNull
    public static DynamicListFragment newInstance(LifecycleOwner lifecycleOwner, int flag) {
        DynamicListFragment fragment = new DynamicListFragment();
        fragment.setLifecycleOwner(lifecycleOwner);
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        // This layout supplies the rv_user list and the srl_refresh layout that initViews looks
        // up.
        return R.layout.app_fragment_recommend_city_a;
    }

    @Override
    public View getHeaderView() {
        // Supplies no header view to the base fragment.
        return null;
    }

    @Override
    public boolean isChildInterceptable(@Nullable ViewGroup parent) {
        // Tells the base fragment that no child view may intercept touches.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments are set; newInstance always sets them.
        flag = requireArguments().getInt("flag");
        self = this;
        // Handles the result of the detail screen opened from a comment or text tap.
        activityLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Counts are patched only on RESULT_OK with extras attached. A cancelled
                    // screen or a missing bundle leaves the list unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                // Bundle.getLong and getInt return 0 for a missing key, so a
                                // bundle without these keys patches only a moment whose id is 0,
                                // if one exists.
                                long mnentId = bundle.getLong(DynamicDetailActivity.EXTRA_MOMENT_ID);
                                int likeNum = bundle.getInt(DynamicDetailActivity.EXTRA_LIKE_NUM);
                                int commentNum = bundle.getInt(DynamicDetailActivity.EXTRA_COMMENT_NUM);
                                updateDynamicCounts(mnentId, likeNum, commentNum);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Releasing the player and unregistering events here ties both to the view; resetting
        // initialized makes the next onResume rebuild everything against the new view hierarchy.
        super.onDestroyView();
        releasePlayer();
        if (dynamicHelper != null) {
            dynamicHelper.unregisterEvents();
        }
        initialized = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any playing clip and resets the icon of its row, so audio does not continue while
        // the fragment is not resumed.
        pauseVoice();
    }

    /**
     * True once initViews has run for the current view. scrollToTop checks it because recyclerView
     * and refreshLayout are null before that.
     */
    public boolean initialized = false;

    @Override
    public void onResume() {
        // initViews runs only on the first resume after each view creation; later resumes keep the
        // existing adapter and list.
        if (!initialized) {
            initialized = true;
            initViews();
        }
        // A non-null push flag triggers one refresh and is then cleared, so each push reloads the
        // list once. After initViews has run, refreshLayout is never null here.
        if (refreshLayout != null && Defaults.isUpdateDynamicPush != null) {// 新的推送
            refreshLayout.autoRefresh();
            Defaults.isUpdateDynamicPush = null;
        }
        super.onResume();
    }

    /**
     * Order matters here: the refresh listeners are attached before autoRefresh, so the first
     * refresh reaches onRefresh, and the adapter exists before MomentListEvents is built around
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_user);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_refresh);
        refreshLayout.setDragRate(0.9f);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore());
        refreshLayout.setOnRefreshListener(layout -> onRefresh());
        // The null check keeps the detector created for the first view when the view is rebuilt.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(requireContext(), new GestureHandler(new GestureCallback() {
                @Override
                public void onSingleTap() {
                    if (gestureListener != null) {
                        gestureListener.onSingleTap();
                    }
                }

                @Override
                public void onDoubleTap() {
                    if (gestureListener != null) {
                        gestureListener.onDoubleTap();
                    }
                }
            }));
        }
        // The return value of the detector decides whether the touch counts as consumed.
        recyclerView.setOnTouchListener(this::onRecyclerTouch);

        (adapter = new BaseRadioAdapter<MomentContent, BaseViewHolder>(R.layout.app_item_dynamic_dongtai) {
            // Binds one moment row: the author's avatar, name, gender badge and verification
            // icons, the time, the like and comment counts and the text, then the action area
            // chosen by who is viewing, then the media block chosen by the content type.
            @Override
            public void convert(BaseViewHolder holder, MomentContent momentContent) {
                Context context = holder.itemView.getContext();

                ImageLoader.getInstance().loadAvatar(context, momentContent.getContent().getUser().getPortrait(), (ImageView) holder.getView(R.id.iv_avatar), null);
                holder.setText(R.id.tv_user_name, momentContent.getContent().getUser().getNickName());
                TextView tvAge = holder.getView(R.id.tv_age);
                tvAge.setVisibility(View.VISIBLE);
                // Gender 0 gets the pink badge and 1 the blue badge; any other value hides the
                // badge, although its age text is still set.
                if (momentContent.getContent().getUser().getGender() == 0) // 女
                {
                    Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_dynamic_age_sex_nv);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    tvAge.setCompoundDrawables(drawable, null, null, null);
                    tvAge.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
                    tvAge.setTextColor(Color.parseColor("#FE909A"));
                } else if (momentContent.getContent().getUser().getGender() == 1) // 男
                {
                    Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_dynamic_age_sex_nan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    tvAge.setCompoundDrawables(drawable, null, null, null);
                    tvAge.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
                    tvAge.setTextColor(Color.parseColor("#88BCF3"));
                } else {
                    tvAge.setVisibility(View.GONE);
                }
                tvAge.setText(String.valueOf(momentContent.getContent().getUser().getAge()));
                // setGone hides each verification icon when the matching flag is false.
                holder.setGone(R.id.iv_is_authentication, !momentContent.getContent().getUser().getIsCertified());
                holder.setGone(R.id.iv_real_authentication, !momentContent.getContent().getUser().getIsRealPerson());

                holder.setText(R.id.tv_dynamic_time, TimeUtils.formatDateTime(momentContent.getContent().getTime()));

                TextView tvLikeNum = holder.getView(R.id.tv_likes);
                // The heart icon follows isLike. The label shows the "like" string when the count
                // is 0; a count above 99 gets a trailing plus, e.g. 150 shows "150+"; any other
                // count is shown as is, e.g. 42 shows "42".
                holder.setImageResource(R.id.gif_heat, momentContent.getContent().getIsLike() ? R.mipmap.app_dynamic_likes_red : R.mipmap.app_dynamic_likes_gray);
                tvLikeNum.setText(momentContent.getContent().getLikeNum() == 0 ? com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_activity_dynamic_list_like) : StringFormatter.format(momentContent.getContent().getLikeNum() > 99 ? "%d+" : "%d", momentContent.getContent().getLikeNum()));

                MomentListEvents.setCommentCountText(holder.getView(R.id.tv_comment), momentContent.getContent().getCommentNum());

                // Null or empty text is bound as "" and its view is hidden, so a recycled row
                // never shows another moment's text.
                holder.setText(R.id.tv_dynamic_txt, TextUtils.isEmpty(momentContent.getContent().getContent()) ? "" : momentContent.getContent().getContent());
                holder.setGone(R.id.tv_dynamic_txt, TextUtils.isEmpty(momentContent.getContent().getContent()));


                TextView tvBtnTxt = holder.getView(R.id.tv_btn_txt);
                View vwBtnBg = holder.getView(R.id.vw_btn_bg);
                ImageView ivDelete = holder.getView(R.id.iv_dl_delete);
                ImageView ivIcon = holder.getView(R.id.iv_icon);
                // 个人发布的
                final TUser self = SelfRepository.getInstance().getSelfUser();
                if (self != null && self.getUserId() != momentContent.getContent().getUser().getUserId() && self.getGender() != momentContent.getContent().getUser().getGender()) {
                    ivDelete.setVisibility(View.GONE);
                    tvBtnTxt.setVisibility(View.GONE);
                    momentContent.isPinned();
                    vwBtnBg.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.VISIBLE);
                } else {
                    tvBtnTxt.setVisibility(View.GONE); // 不添加关注
                    vwBtnBg.setVisibility(View.GONE);
                    ivIcon.setVisibility(View.GONE);
                    ivDelete.setVisibility(View.VISIBLE);
                }

                // Type 2 is audio, 1 is video and 0 is images. Any other type matches no case and
                // changes none of the media views.
                switch (momentContent.getContent().getType()) {
                    // 音频
                    case 2: {
                        AudioBean audio = momentContent.getContent().getAudio();
                        // A voice moment without an audio bean hides the whole media container.
                        if (audio == null) {
                            holder.setGone(R.id.cl_dynamic_context, true);
                            break;
                        }
                        holder.setGone(R.id.cl_dynamic_context, false);
                        holder.setGone(R.id.rrv_cover, true);
                        holder.setGone(R.id.iv_video_icon, true);
                        holder.setGone(R.id.tv_voice_info, false);
                        holder.setGone(R.id.rv_dynamic_img, true);
                        TextView tvVoiceInfo = holder.getView(R.id.tv_voice_info);
                        // The duration is divided as a long, so it is truncated to whole seconds,
                        // e.g. 15800 ms shows 15.
                        holder.setText(R.id.tv_voice_info, StringFormatter.format(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_activity_dynamic_list_voice_time), (audio.getDuration() / 1000L)));
                        // Puts back the animation drawable, not yet started, on every bind, so a
                        // recycled row never shows another row's playing or stopped state.
                        showVoiceOpenAnim(tvVoiceInfo);
                        break;
                    }
                    // 视频
                    case 1: {
                        // A video moment without a video bean hides the media container; otherwise
                        // the single cover is shown with the play icon.
                        VideoBean video = momentContent.getContent().getVideo();
                        if (video == null) {
                            holder.setGone(R.id.cl_dynamic_context, true);
                            break;
                        }
                        holder.setGone(R.id.cl_dynamic_context, false);
                        holder.setGone(R.id.rrv_cover, false);
                        holder.setGone(R.id.iv_video_icon, false);
                        holder.setGone(R.id.tv_voice_info, true);
                        holder.setGone(R.id.rv_dynamic_img, true);
                        bindCover(holder, video.getWidth(), video.getHeight(), video.getUrl(), true);
                        break;
                    }
                    // 图片
                    case 0: {
                        // Image count selects the layout: 0 hides the container, 1 shows a single
                        // sized cover, 2 or 4 show a two-column grid of 126dp cells, and 3 or 5
                        // and more show a three-column grid of 82dp cells.
                        List<ImageBean> images = Arrays.asList(momentContent.getContent().getImages());
                        if (images.size() == 0) {
                            holder.setGone(R.id.cl_dynamic_context, true);
                        } else if (images.size() == 1) {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, false);
                            holder.setGone(R.id.iv_video_icon, true);
                            holder.setGone(R.id.tv_voice_info, true);
                            holder.setGone(R.id.rv_dynamic_img, true);
                            bindCover(holder, images.get(0).getWidth(), images.get(0).getHeight(), images.get(0).getUrl(), false);
                        } else if (images.size() == 2 || images.size() == 4) {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, true);
                            holder.setGone(R.id.iv_video_icon, true);
                            holder.setGone(R.id.tv_voice_info, true);
                            holder.setGone(R.id.rv_dynamic_img, false);
                            RecyclerView rvDynamicImg = holder.getView(R.id.rv_dynamic_img);
                            // A new layout manager and nested adapter are set on every bind
                            // because rows are recycled, and each row needs its own images.
                            rvDynamicImg.setLayoutManager(new GridLayoutManager(context, 2));
                            BaseRadioAdapter<ImageBean, BaseViewHolder> imgAdapter = new BaseRadioAdapter<ImageBean, BaseViewHolder>(R.layout.app_item_dynamic_image, images) {
                                @Override
                                public void convert(BaseViewHolder holder, ImageBean item) {
                                    View vwRrCover = holder.getView(R.id.rrv_cover);
                                    ViewGroup.LayoutParams param = vwRrCover.getLayoutParams();
                                    param.height = DensityUtils.dpToPx(126);
                                    vwRrCover.setLayoutParams(param);
                                    ImageLoader.getInstance().loadImageSized(vwRrCover.getContext(), item.getUrl(), (ImageView) holder.getView(R.id.iv_image_and_video_cover), 0, DensityUtils.dpToPx(126), DensityUtils.dpToPx(126), null);
                                }
                            };
                            // The nested list is passed along so openPreview can measure the
                            // on-screen bounds of each thumbnail.
                            imgAdapter.setOnItemClickListener((base, view, position) -> openPreview(rvDynamicImg, imgAdapter.getData(), position, view, momentContent));
                            // Removing before adding stops the one shared decoration from stacking
                            // on a recycled nested list, which would multiply the 8dp gaps.
                            rvDynamicImg.removeItemDecoration(spaceDecoration);
                            rvDynamicImg.addItemDecoration(spaceDecoration);
                            rvDynamicImg.setAdapter(imgAdapter);
                        } else {
                            holder.setGone(R.id.cl_dynamic_context, false);
                            holder.setGone(R.id.rrv_cover, true);
                            holder.setGone(R.id.iv_video_icon, true);
                            holder.setGone(R.id.tv_voice_info, true);
                            holder.setGone(R.id.rv_dynamic_img, false);
                            RecyclerView rv_dynamic_img = holder.getView(R.id.rv_dynamic_img);
                            rv_dynamic_img.setLayoutManager(new GridLayoutManager(context, 3));
                            BaseRadioAdapter<ImageBean, BaseViewHolder> imgAdapter = new BaseRadioAdapter<ImageBean, BaseViewHolder>(R.layout.app_item_dynamic_image, images) {
                                @Override
                                public void convert(BaseViewHolder holder, ImageBean item) {
                                    View vwRrCover = holder.getView(R.id.rrv_cover);
                                    ViewGroup.LayoutParams param = vwRrCover.getLayoutParams();
                                    param.height = DensityUtils.dpToPx(82);
                                    vwRrCover.setLayoutParams(param);
                                    ImageLoader.getInstance().loadImageSized(vwRrCover.getContext(), item.getUrl(), (ImageView) holder.getView(R.id.iv_image_and_video_cover), 0, DensityUtils.dpToPx(82), DensityUtils.dpToPx(82), null);
                                }
                            };
                            imgAdapter.setOnItemClickListener((base, view, position) -> openPreview(rv_dynamic_img, imgAdapter.getData(), position, view, momentContent));
                            rv_dynamic_img.removeItemDecoration(spaceDecoration);
                            rv_dynamic_img.addItemDecoration(spaceDecoration);
                            rv_dynamic_img.setAdapter(imgAdapter);
                        }
                        break;
                    }
                }
            }
        }).addChildClickViewIds(R.id.clv_avatar, R.id.iv_dl_delete, R.id.ll_likes, R.id.tv_comment, R.id.tv_dynamic_txt, R.id.tv_voice_info, R.id.rrv_cover, R.id.vw_btn_bg);

        // Dispatches on the id of the clicked child view, out of the ids registered with
        // addChildClickViewIds.
        adapter.setOnItemChildClickListener((base, view, position) -> {
            MomentContent item = adapter.getItem(position);
            // A cover tap opens the video player for a video moment. For an image moment it opens
            // the preview at index 0, with all images sharing the cover's bounds, since no nested
            // list is passed.
            if (view.getId() == R.id.rrv_cover) {// 点封面
                if (item.getContent().getType() == 1 && item.getContent().getVideo() != null) {// 视频动态
                    openVideoPlayer(item.getContent().getVideo(), item.getContent().getUser().getUserId());
                } else if (item.getContent().getType() == 0 && item.getContent().getImages().length > 0) {
                    List<ImageBean> images = Arrays.asList(item.getContent().getImages());
                    openPreview(null, images, 0, view, item);
                }
            } else if (view.getId() == R.id.tv_voice_info && item.getContent().getAudio() != null) {// 播放音乐
                // The tapped TextView becomes the animated icon for the clip.
                togglePlayVoice(item.getContent().getAudio().getUrl(), (TextView) view);
            } else if (view.getId() == R.id.clv_avatar) {// 头像
                AppNavigator.getInstance().openUserHome(requireActivity(), item.getContent().getUser().getUserId());
            } else if (view.getId() == R.id.iv_dl_delete) {// 删除
                if (item.getContent() != null) // 删除动态
                {
                    confirmDelete(item.getContent().getId());
                }
            } else if (view.getId() == R.id.ll_likes) {// 点赞
                // An already-liked moment only shows a toast, so likeMoment is reached only with
                // like set to true.
                if (item.getContent().getIsLike()) {
                    ServiceLocator.get(Logger.class).showShort(R.string.app_activity_dynamic_list_like_toasty);
                    return;
                }
                likeMoment(item.getContent().getId(), !item.getContent().getIsLike());
            } else if (view.getId() == R.id.tv_comment || view.getId() == R.id.tv_dynamic_txt) { // 点击评论或正文进入动态详情
                // The detail screen's result comes back through activityLauncher, which patches
                // the counts of this row.
                AppNavigator.getInstance().toDynamicDetailForResult(requireActivity(), activityLauncher, item.getContent().getId(), true);
            } else if (view.getId() == R.id.vw_btn_bg) {
                // An item that is not pinned opens a private chat with the author; a pinned one
                // sends a heartbeat through followUser.
                if (!item.isPinned()) {
                    AppNavigator.getInstance().toPrivateChat(requireActivity(), item.getContent().getUser().getUserId(), false);
                } else {
                    followUser(item.getContent().getUser().getUserId());
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        // Runs the highlight only once scrolling stops, not on every scroll frame.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView targetRv = recyclerView;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) targetRv.getLayoutManager();
                    final int firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition();
                    // NO_POSITION, -1, means that no item is visible, for example while the list
                    // is empty, and the highlight is then skipped.
                    if (firstVisibleItemIndex != RecyclerView.NO_POSITION) {
                        final int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
                        if (lastVisibleItemIndex != RecyclerView.NO_POSITION) {
                            highlightRandomItem(firstVisibleItemIndex, lastVisibleItemIndex);
                        }
                    }
                }
            }
        });
        // 禁用item动画
        recyclerView.setItemAnimator(null);
        // The adapter is attached before autoRefresh, so the first response has a list to fill.
        recyclerView.setAdapter(adapter);
        // Goes through the refresh listener to onRefresh and loads page 1.
        refreshLayout.autoRefresh();

        // Registered events update rows of this adapter, e.g. after a like, so the helper is
        // created only after the adapter exists.
        dynamicHelper = new MomentListEvents(adapter);
        dynamicHelper.registerEvents();
    }

    /**
     * 随机选定一个item启动顶置动画
     * 超出范围则取消顶置
     */
    public final void highlightRandomItem(int firstVisible, int lastVisible) {

        // A negative or inverted range has nothing to pick from.
        if (lastVisible < 0 || lastVisible < firstVisible) {
            return;
        }

        BaseRadioAdapter<MomentContent, BaseViewHolder> momentContentRadioAdapter = this.adapter;
        if (momentContentRadioAdapter == null) {
            return;
        }
        List<MomentContent> data = momentContentRadioAdapter.getData();
        // subList is inclusive of firstVisible and exclusive of lastVisible, e.g. (0, 5) covers
        // positions 0 to 4. Both bounds have to lie within the data, which is why bindListData
        // caps the end with the list size.
        List<MomentContent> subList = data.subList(firstVisible, lastVisible);
        if (playingIndex != null) {
            // A highlighted item strictly inside the range keeps its highlight, e.g. index 5
            // within 3 to 8 returns at once, while index 3 or 8 falls through and a new pick is
            // made.
            if (playingIndex > firstVisible && playingIndex < lastVisible) {
                return;
            }

            if (data.isEmpty()) {
                return;
            }
            MomentContent item = null;
            // An index that points past the end, for example after a refresh shortened the list,
            // is logged and cleared instead of crashing.
            try {
                item = data.get(playingIndex);
            } catch (IndexOutOfBoundsException e) {
                Log.d("数组越界异常" , "size:"+ data.size() + " index:" + playingIndex);
                playingIndex = null;
            }
            if (item == null) {
                return;
            }
            // Rebinds the old highlighted row before a new pick is made.
            if (item.isPinned()) {
                adapter.notifyItemChanged(playingIndex);
            }
        }


        // Collects the pinned items of the range, picks one uniformly, e.g. nextInt(3) returns 0,
        // 1 or 2 for three candidates, rebinds it and records its position. indexOf returns the
        // first position holding an equal item.
        List<MomentContent> pinnedItems = new ArrayList<>();
        for (MomentContent momentContent : subList) {
            if (momentContent.isPinned()) {
                pinnedItems.add(momentContent);
            }
        }
        if (pinnedItems.size() > 0) {
            Random random = ThreadLocalRandom.current();
            int nextInt = random.nextInt(pinnedItems.size());
            MomentContent item = pinnedItems.get(nextInt);
            item.setPinned(true);
            int itemPosition = data.indexOf(item);

            adapter.notifyItemChanged(itemPosition);

            playingIndex = itemPosition;
        }
    }


    /**
     * Adds 8dp to the right and bottom of every cell of the nested image grids. The one final
     * instance is shared by all rows, which lets the binder remove it before adding it.
     */
    public final RecyclerView.ItemDecoration spaceDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = DensityUtils.dpToPx(8f);
            outRect.right = DensityUtils.dpToPx(8f);
        }
    };

    /**
     * Plays, pauses or switches the voice clip. With the same URL it pauses a playing clip,
     * restarts a prepared one from 0, and does nothing while preparing. A new URL resets the
     * player, loads the clip and prepares it asynchronously; playback starts in the prepared
     * listener.
     */
    public final void togglePlayVoice(String audioUrl, TextView view) {
        // A row whose icon is not the AnimationDrawable of showVoiceOpenAnim (e.g. the stop icon
        // that pauseVoice leaves) gets that drawable first, so the cast below holds.
        if (!(view.getCompoundDrawables()[0] instanceof AnimationDrawable)) {
            showVoiceOpenAnim(view);
        }
        AnimationDrawable drawableCompat = (AnimationDrawable) view.getCompoundDrawables()[0];
        // requireNonNull throws when no API config is cached. The file server URL and the relative
        // audio path are combined, and that full URL is what playingUrl stores and compares.
        final ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        Objects.requireNonNull(config);
        final String audioUrlEncode = CommonUtil.buildUrl(config.getFileServerUrl(), audioUrl);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Clears playingUrl so the next tap on the same row loads the clip again. Returning
            // false makes MediaPlayer call the completion listener as well, which resets the icon.
            mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                playingUrl = null;
                return false;
            });
            // Puts a fresh, stopped animation drawable on the row whose clip has finished.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                showVoiceOpenAnim(playingView);
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
            });
        }
        // With a prepared clip, toggling after a pause restarts it from the beginning, because
        // seekTo(0) runs before start.
        if (Objects.equals(playingUrl, audioUrlEncode)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                drawableCompat.stop();
            } else if (prepared) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
                drawableCompat.start();
            }
            return;
        }

        // 切换播放
        mediaPlayer.reset();
        playingUrl = null;
        prepared = false;
        try {
            mediaPlayer.setDataSource(audioUrlEncode);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The previous row, if any, gets a stopped animation drawable before this row's animation
        // starts.
        if (playingView != null) {
            showVoiceOpenAnim(playingView);
        }
        drawableCompat.start();
        playingUrl = audioUrlEncode;
        playingView = view;

    }

    /**
     * Shows the stopped icon at 44 x 12 dp with its background and text colour. This drawable is
     * not an AnimationDrawable, which is why togglePlayVoice first puts the animation drawable
     * back.
     */
    public final void resetVoiceView(TextView view) {
        Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_home_user_item_voice_wave_stop);
        drawable.setBounds(0, 0, DensityUtils.dpToPx(44f), DensityUtils.dpToPx(12f));
        view.setCompoundDrawables(drawable, null, null, null);
        view.setBackgroundResource(R.mipmap.app_home_user_item_voice_top_bg);
        view.setTextColor(Color.parseColor("#C37BFA"));
    }

    /**
     * Pauses without releasing and keeps playingUrl, so the next tap on the same row restarts that
     * clip from 0 without loading it again.
     */
    public final void pauseVoice() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (playingView != null) {
            resetVoiceView(playingView);
        }
    }


    /**
     * Scans for the first item with the given id and rebinds it only when the like or comment
     * count changed; the scan stops at that first match even when nothing changed.
     */
    public final void updateDynamicCounts(long momentId, int likeNum, int commentNum) {

        final List<MomentContent> adapterData = adapter.getData();
        for (int i = 0, dataSize = adapterData.size(); i < dataSize; i++) {
            MomentContent content = adapter.getItem(i);
            if (content.getContent().getId() == momentId) {
                boolean change = false;
                if (content.getContent().getLikeNum() != likeNum) {
                    content.getContent().setLikeNum(likeNum);
                    change = true;
                }
                if (content.getContent().getCommentNum() != commentNum) {
                    content.getContent().setCommentNum(commentNum);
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
     * Loads the voice animation drawable at 28.7 x 12 dp without starting it; togglePlayVoice
     * relies on this being an AnimationDrawable when it casts and starts it.
     */
    public final void showVoiceOpenAnim(TextView view) {
        Drawable drawable = DrawableResHelper.getDrawable(R.drawable.app_voice_dynamic_open_anim);
        drawable.setBounds(0, 0, DensityUtils.dpToPx(28.7f), DensityUtils.dpToPx(12f));
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Pauses, releases and nulls the player, so the next togglePlayVoice creates a new one, and
     * resets the icon of the row that was playing.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playingUrl = null;
            if (playingView != null) {
                resetVoiceView(playingView);
            }
        }
    }

    /**
     * Asks for confirmation in a dialog. Confirming deletes the moment on the server, then
     * auto-refreshes the list from page 1 and dismisses the dialog; a failure goes to the Logger
     * and leaves the dialog open.
     */
    public final void confirmDelete(long momentId) {
        FragmentActivity activity = requireActivity();
        if (activity == null) {
            return;
        }
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(activity);
        commonWhiteDialog.setTitleText(activity.getString(R.string.app_remove_tips));
        commonWhiteDialog.setContentText(activity.getString(R.string.app_delete_dl_context_tips));
        commonWhiteDialog.show();
        commonWhiteDialog.showButtons();
        commonWhiteDialog.setCancelable(true);
        commonWhiteDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                // The delete subscription is disposed at ON_DESTROY of lifecycleOwner, not of this
                // fragment.
                MomentProxy.getInstance().deleteMomentAsync(momentId)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(result -> onConfirmed(dialog), ServiceLocator.get(Logger.class)::error);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            private void onConfirmed(CommonWhiteDialog dialog) throws Exception {
                refreshLayout.autoRefresh();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 绑定动态封面
     */
    public final void bindCover(BaseViewHolder holder, int width, int height, String url, boolean isVideo) {
        ConstraintLayout root = holder.getView(R.id.cl_dynamic_context);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(root);

        // 最大宽度：高度
        int defaultMaxWidthPx = 261;
        // Values in dp, converted with dpToPx: the cover fits a box 261 wide for landscape media
        // and 157 high otherwise.
        int defaultMaxHeightPx = 157;
        double baseDpSize = 0.0;
        double baseSize = 0.0;
        // 按宽度缩放
        if (width > height) {
            // Landscape media scales so its width fills 261dp; square or portrait media scales so
            // its height fills 157dp.
            baseDpSize = (double) DensityUtils.dpToPx(defaultMaxWidthPx);
            baseSize = (double) width;
        } else {
            baseDpSize = (double) DensityUtils.dpToPx(defaultMaxHeightPx);
            baseSize = (double) height;
        }
        // Example at density 3: a 1080 x 720 image scales by 783 / 1080, about 0.725, giving 783 x
        // 522 px; a 720 x 1280 image scales by 471 / 1280, giving 264 x 471 px. A 0 x 0 size gives
        // an infinite scale and NaN products, which the int casts turn into a 0 x 0 cover.
        double scaleValue = baseDpSize / (baseSize * 1.0);
        int realWidth = (int) (width * scaleValue);
        int realHeight = (int) (height * scaleValue);
        constraintSet.constrainWidth(R.id.rrv_cover, realWidth);
        constraintSet.constrainHeight(R.id.rrv_cover, realHeight);
        constraintSet.applyTo(root);

        // Video covers load with no placeholder and no size; image covers load at the computed
        // size with a placeholder.
        if (isVideo) {
            ImageView cover_container = holder.getView(R.id.iv_list_image_and_video_cover);
            ImageLoader.getInstance().loadImage(cover_container.getContext(), url, cover_container, 0, null);
        } else {
            ImageView cover_container = holder.getView(R.id.iv_list_image_and_video_cover);
            ImageLoader.getInstance().loadImageSized(
                    cover_container.getContext(),
                    url,
                    cover_container,
                    R.mipmap.app_today_star_moren,
                    realWidth,
                    realHeight,
                    null);
        }
    }


    /**
     * Pauses any voice clip first, then passes the video URL as the item path, with the author's
     * user id set through setTimestamp, type 3 and selected set to true.
     */
    public final void openVideoPlayer(VideoBean video, long userId) {
        pauseVoice();
        MediaFileItem item = new MediaFileItem();
        item.setTimestamp(userId);
        item.setPath(video.getUrl());
        item.setSelected(true);
        item.setType(3);
        AppNavigator.getInstance().toVideoPlayerDetailed(requireActivity(), item);
    }

    /**
     * gestureDetector is set in initViews before this listener is attached, so it is not null
     * here.
     */
    private boolean onRecyclerTouch(@Nullable View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Opens the preview gallery at position. Nothing opens for an empty list or when no user is
     * signed in.
     */
    public final void openPreview(RecyclerView recyclerView, @NonNull List<ImageBean> images, int position, View view, MomentContent moment) {
        pauseVoice();
        if (images.isEmpty()) {
            return;
        }

        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser == null) {
            return;
        }
        List<PhotoItem> previews = new ArrayList<>(images.size());
        for (int i = 0, imagesSize = images.size(); i < imagesSize; i++) {
            ImageBean image = images.get(i);
            PhotoItem photoInfo = new PhotoItem();
            photoInfo.setPhotoPath(image.getUrl());
            // With a nested list, each thumbnail's global bounds are shifted down by the status
            // bar height; a thumbnail that is not laid out gets no bounds. Without a nested list,
            // every image shares the bounds of the tapped view.
            if (recyclerView != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
                if (viewHolder != null) {
                    Rect bounds = new Rect();
                    viewHolder.itemView.getGlobalVisibleRect(bounds);
                    bounds.offset(0, ScreenUtil.getStatusBarHeight());
                    // 适配高度
                    photoInfo.setBounds(bounds);
                }
            } else {
                Rect bounds = new Rect();
                view.getGlobalVisibleRect(bounds);
                photoInfo.setBounds(bounds);
            }
            photoInfo.setHeight(image.getHeight());
            photoInfo.setWidth(image.getWidth());
            previews.add(photoInfo);
        }
        // The last argument is true under the same rule as the row's chat button: the viewer
        // differs from the author in both user id and gender.
        GPreviewBuilder.from(requireActivity())
                .to(DynamicGPreviewActivity.class, DynamicGPreviewActivity.buildArguments(
                        moment.getContent().getUser().getUserId(),
                        moment.getContent().getId(),
                        moment.getContent().getIsLike(),
                        moment.getContent().getLikeNum(),
                        moment.getContent().getUser().getUserId() != selfUser.getUserId() && moment.getContent().getUser().getGender() != selfUser.getGender()
                ))
                .setData(previews)
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(true)
                .setFullscreen(false)
                .start(StarImageLoader.getInstance());
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Loads a focus page after the lastId cursor. The map runs on the main thread and records the
     * id of the last item as the next cursor; an empty page leaves the cursor unchanged.
     */
    public final io.reactivex.Single<List<MomentContent>> requestMoments(int page) {
        return MomentProxy.getInstance().loadFocusAsync(lastId, page)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(momentContents -> {
                    if (!momentContents.isEmpty()) {
                        MomentContent content = momentContents.get(momentContents.size() - 1);
                        lastId = content.getContent().getId();
                    }
                    return momentContents;
                });
    }

    /**
     * The page parameter goes to loadFocusAsync and is the threshold for no more data, while
     * bindListData uses the page field. Callers pass pageSize, so e.g. a 7-item response marks the
     * end of the list.
     */
    public final void loadMore(int page) {
        this.requestMoments(page)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // Runs on success, error and dispose: it stops both refresh animations and
                    // sets the empty view once, when none has been set yet.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> {
                    bindListData(list, this.page);
                    refreshLayout.setNoMoreData(list.size() < page);
                }, ServiceLocator.get(Logger.class)::error);
    }


    /**
     * Disposes any earlier recommend request before starting this one, so a slow old response
     * cannot overwrite the list.
     */
    public final void requestRecommend(int pagee) {
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }
        requestDisposable = MomentProxy.getInstance().loadRecommendAsync(pagee, pageSize)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    requestDisposable = null;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> {
                    bindListData(list, pagee);
                    // A page shorter than pageSize ends loading more, e.g. 6 items returned for a
                    // size of 10.
                    refreshLayout.setNoMoreData(list.size() < pageSize);
                }, e -> {
                    // A failed load-more of the current page steps the counter back, e.g. page 3
                    // failing leaves page at 2, so the next load more asks for 3 again. A failed
                    // page 1 changes nothing.
                    if (pagee > 1 && page == pagee) {
                        page--;
                    }
                    ServiceLocator.get(Logger.class).error(e);
                });
    }

    /**
     * 上拉加载更多监听
     */
    private void onLoadMore() {
        // The increment comes first, so the loader receives the new page. In focus mode the
        // request uses the cursor, but page above 1 still makes bindListData append.
        page++;
        if (flag == 0) { // 重新推荐
            requestRecommend(page);
        } else if (flag == 1) {
            loadMore(pageSize);
        }
    }

    /**
     * 下拉刷新监听
     */
    private void onRefresh() {
        // Both modes restart from page 1; focus mode also clears the cursor so its first request
        // has none.
        page = 1;
        if (flag == 0) {// 重新推荐
            requestRecommend(page);
        } else if (flag == 1) {
            page = 1;
            lastId = null;
            loadMore(pageSize);
        }
    }

    public LifecycleOwner getOwnerLifecycle() {
        return lifecycleOwner;
    }

    /**
     * Sends a heartbeat to the user; handleHeartbeat reacts to the result, and the subscription is
     * disposed at lifecycleOwner's ON_DESTROY.
     */
    public final void followUser(long userId) {
        MainRepository.getInstance().loadHeartbeat(userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(DynamicListFragment::handleHeartbeat, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * A gift id of 0 shows the success toast; any other id plays that gift's effect.
     */
    public static void handleHeartbeat(@NonNull HeartbeatBean bean) throws Exception {
        if (bean.getGiftId() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_heartbeat_success);
        } else {
            GiftEffectManager.getInstance().playGift(bean.getGiftId(), null);
        }
    }

    /**
     * The row changes when the like event that MomentProxy posts reaches dynamicHelper, which
     * listens on its bus. Errors go to the Logger.
     */
    public final void likeMoment(long momentId, boolean like) {
        // Nothing is done on success, and the subscription ends with the lifecycleOwner.
        MomentProxy.getInstance().likeMomentAsync(momentId, like).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getOwnerLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Does nothing before initViews has run. Otherwise it jumps to the first row without
     * animation, then reloads page 1.
     */
    public void scrollToTop() {
        if (!initialized) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        refreshLayout.autoRefresh();
    }

    /**
     * Read at tap time by the detector's callback, so it can be set before or after initViews;
     * null ignores taps.
     */
    public void setGestureListener(GestureCallback listener) {
        this.gestureListener = listener;

    }

    /**
     * rPage 1 replaces the list and highlights within the first five rows. The min keeps subList
     * in range for short lists, e.g. 3 items give the range 0 to 3. Other pages append.
     */
    public final void bindListData(List<MomentContent> datas, int rPage) {
        if (rPage == 1) {
            adapter.setList(datas);
            highlightRandomItem(0, Math.min(5, datas.size()));
        } else {
            int size = adapter.getData().size();
            Set<Long> set = new HashSet<>(size);
            for (MomentContent item : adapter.getData()) {

            }
            List<MomentContent> canAdds = new ArrayList<>();
            // Items are appended one at a time in response order, each through addData.
            for (MomentContent item : datas) {
                adapter.addData(item);
            }
        }
    }

    /**
     * Called by newInstance; the owner ends the delete, follow and like subscriptions.
     */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

}
