/*
 * Shows one moment: a header with its author, text and image, video or audio media, then one list
 * that switches between the moment's comments and the users who liked it. initWindow wires the
 * views and starts the detail load and the first comment page. When the detail arrives it is
 * bound, the first like page is loaded only if the signed-in user wrote the moment, and the
 * comment tab is selected. Each list keeps its own cursor and end flag, and currentTab decides
 * which cached list the shared adapter shows and which one refresh and load-more page through.
 * Write requests ignore their results: the screen changes only through bus events, which patch the
 * cached lists, the counters and the adapter in place.
 */
package com.evdarex.sliao.ui.dynamic;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.previewlibrary.GPreviewBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.AudioBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.ImageBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.VideoBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.TimeUtils;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.dialog.CommonListSelectionDialog;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import adapter.BaseRadioAdapter;
import app.api.Logger;
import app.api.StartStopCallback;
import io.reactivex.disposables.Disposable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import org.greenrobot.eventbus.Subscribe;
import functions.Consumers;
import app.holder.CommentCreatedEvent;
import app.holder.CommentDeletedEvent;
import app.holder.LongHolder;
import app.holder.MomentLikeEvent;
import app.holder.ReplyCreatedEvent;
import app.holder.ReplyDeletedEvent;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.model.PhotoItem;
import app.model2.CommentList;
import app.model2.MomentContent;
import app.model2.ScoreList;
import app.model5.MediaFileItem;
import app.navigation.AppNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import res.DrawableResHelper;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import util.CommonUtil;
import text.StringFormatter;
import app.ui2.CustomImagePhotoFragment;
import app.user2.ConfigManager;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * 动态详情
 */
public class DynamicDetailActivity extends BaseActivity {
    /**
     * Key for the moment id. It is used in three places: the launching extras, the saved instance
     * state and the result bundle that finish returns.
     */
    public static final String EXTRA_MOMENT_ID = DynamicDetailActivity.class.getName() + ".moment_id";
    /**
     * Key for a flag that makes initWindow open the comment input dialog as soon as the screen is
     * built.
     */
    public static final String EXTRA_IS_COMMENT = DynamicDetailActivity.class.getName() + ".is_comment";

    /**
     * Id of the shown moment, read in initBeforeView. Every request uses it, and every event
     * handler drops events whose moment id differs.
     */
    public long momentId;
    public boolean isComment;

    /**
     * Loaded moment; null until the first detail load succeeds. onMomentDeleted sets it back to
     * null so that finish returns no result for a deleted moment.
     */
    public MomentContent detail;
    /**
     * Cached comment rows. They are kept while the like tab is shown so switchTab can put them
     * back. A first page (null cursor) replaces the list and later pages append to it.
     */
    public List<CommentItem> comments;
    /**
     * Cached like rows. The list stays null unless the signed-in user wrote the moment, and
     * onMomentLike leaves it alone while it is null.
     */
    public List<LikeItem> likes;
    /**
     * One adapter for both tabs: type 0 rows are comments and type 1 rows are likes, always shown
     * below the header view.
     */
    public BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> commentAdapter;

    /**
     * Created on the first playAudio call and released and cleared in onViewDestroyed.
     */
    public MediaPlayer player;
    /**
     * Full URL last handed to the player, after the file server prefix was joined. playAudio
     * compares against it to choose between toggling playback and loading a new source.
     */
    public String playingUrl;
    public AnimationDrawable playingDrawable;
    /**
     * True only between the player's prepared callback and the next reset or error. Toggling the
     * current source is allowed only while it is true.
     */
    private boolean audioPrepared = false;
    /**
     * Id of the last loaded comment, sent as the cursor for the next page; null asks for the first
     * page.
     */
    public Long commentCursor;
    /**
     * Set when the last comment page held fewer than 20 entries, which tells the refresh layout
     * that no more pages can be loaded.
     */
    public boolean noMoreComments = false;
    /**
     * Score of the last loaded like entry, used as the cursor for the next like page; null asks
     * for the first page.
     */
    public Long likeCursor;
    public boolean noMoreLikes = false;


    /**
     * Subscription of the running detail load only. loadDetail disposes it so that a refresh
     * replaces a load still in flight, and doFinally clears it.
     */
    public Disposable requestDisposable;


    public CustomActionBar actionBar;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView contentRecyclerView;
    public TextView commentCountText;
    public TextView likesText;
    public View commentTabIndicator;
    public View likesTabIndicator;
    public TextView allCommentTab;
    public TextView thumbsUpTab;
    public TextView thumbsCountText;
    public LinearLayout bottomMenuLayout;
    public TextView userReplyText;
    public ImageView emotionButton;

    /**
     * -1 until the first switchTab call, then 0 for comments or 1 for likes. Starting at -1 keeps
     * switchTab(0) from returning early. It also means pages that arrive before the detail fill
     * the caches without touching the adapter.
     */
    public int currentTab = -1;


    /**
     * Builds launch extras under the same two keys that initBeforeView reads back.
     */
    public static Bundle createArguments(long momentId, boolean isComment) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_MOMENT_ID, momentId);
        arguments.putBoolean(EXTRA_IS_COMMENT, isComment);
        return arguments;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_dynamic_detail;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // A recreated activity reads the saved state, which onSaveInstanceState fills with the
        // same two keys, so the moment id survives recreation.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        momentId = bundle.getLong(EXTRA_MOMENT_ID);
        isComment = bundle.getBoolean(EXTRA_IS_COMMENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_MOMENT_ID, momentId);
        outState.putBoolean(EXTRA_IS_COMMENT, isComment);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        contentRecyclerView = findViewById(R.id.rv_content);
        bottomMenuLayout = findViewById(R.id.ll_bottom_menu);
        userReplyText = findViewById(R.id.tv_user_reply);
        emotionButton = findViewById(R.id.iv_emotion);

        // The right icon of the action bar opens the delete-or-report menu for the moment itself.
        actionBar.showRightIcon(getString(R.string.app_activity_dynamic_detail), R.mipmap.app_dynamic_detail_more_icon, view -> showMomentMenu(view));
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_more));

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // What refresh and load-more do depends on the tab that is current when they fire.
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));

        userReplyText.setOnClickListener(view -> openCommentInput(view));
        emotionButton.setOnClickListener(view -> openCommentInputFromButton(view));

        // The adapter reports positions with the header already taken off, plus the index of the
        // reply inside that comment's reply list.
        commentAdapter = new CommentAdapter(new CommentAdapter.ReplyActionListener() {
            // Opens the input dialog to reply to a reply. The reply's id goes in as replyId, its
            // author as the target user and its nickname as the hint.
            private void replyToReply(com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply, CommentList.CommentEntry entry) {
                showCommentDialog(reply.getUser().getNickName(), entry.getComment().getId(), reply.getId(), reply.getUser().getUserId());
            }

            private void confirmDeleteReply(CommentList.CommentEntry entry, com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply) {
                deleteReply(momentId, entry.getComment().getId(), reply.getId());
            }

            private void reportReply(com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply) {
                AppNavigator.getInstance().toReportDefault(DynamicDetailActivity.this, reply.getUser().getUserId());
            }

            // A tap on a reply row shows two options: reply, then delete if the signed-in user
            // wrote the reply, or report otherwise.
            @Override
            public void onReplyClick(int position, int replyIndex) {
                CommentList.CommentEntry entry = ((CommentItem) commentAdapter.getItem(position)).getItem();
                com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean subComment = entry.getReplies().get(replyIndex);
                SelfInfo.SelfInfoData self = SelfRepository.getInstance().getSelfInfo();
                MenuOption replyItem = new MenuOption(getString(R.string.app_activity_dynamic_list_reply), () -> replyToReply(subComment, entry));
                // With no signed-in user self is null, so a reply can never be deleted and the
                // report option is offered instead.
                if (self != null && subComment.getUser().getUserId() == self.getUserId()) {
                    MenuOption deleteItem = new MenuOption(getString(R.string.app_activity_dynamic_list_delete), () -> confirmDeleteReply(entry, subComment));
                    showMenu(replyItem, deleteItem);
                } else {
                    MenuOption reportItem = new MenuOption(getString(R.string.app_activity_dynamic_list_report), () -> reportReply(subComment));
                    showMenu(replyItem, reportItem);
                }
            }

            @Override
            public void onSubReplyClick(int position, int replyIndex) {
                CommentList.CommentEntry entry = ((CommentItem) commentAdapter.getItem(position)).getItem();
                com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean subComment = entry.getReplies().get(replyIndex);
                showCommentDialog(subComment.getUser().getNickName(), entry.getComment().getId(), subComment.getId(), subComment.getUser().getUserId());
            }

            @Override
            public void onSubAvatarClick(int position, int replyIndex) {
                com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean bean = ((CommentItem) commentAdapter.getItem(position)).getItem().getReplies().get(replyIndex);
                AppNavigator.getInstance().openUserHome(DynamicDetailActivity.this, bean.getUser().getUserId());
            }
        });
        // The header goes in before any list is set, so every adapter position is off by the
        // header count; CommentAdapter subtracts it before calling the listener.
        commentAdapter.addHeaderView(createHeaderView());
        // Only these two child ids reach onCommentItemClick; both exist only in the comment row
        // layout.
        commentAdapter.addChildClickViewIds(R.id.tv_comment_reply, R.id.iv_comment_avatar);
        commentAdapter.setOnItemChildClickListener((adapter, view, position) -> onCommentItemClick(adapter, view, position));
        commentAdapter.setOnItemClickListener((adapter, view, position) -> showCommentMenu(adapter, view, position));
        // Opens a top-level comment dialog right away when the screen was launched for commenting.
        if (isComment) {
            showCommentDialog(null, null, null, null);
        }
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        contentRecyclerView.setAdapter(commentAdapter);
        commentAdapter.setEmptyView(R.layout.app_recyclerview_empty2);
        // With this set, the empty layout still shows below the header while the current tab's
        // list is empty.
        commentAdapter.setHeaderWithEmptyEnable(true);

        // loadDetail(true) switches to the comment tab once the detail arrives. commentCursor is
        // still null here, so loadComments fetches the first page.
        loadDetail(true);
        loadComments(commentCursor);

        // Registers for the @Subscribe handlers below; onViewDestroyed unregisters.
        MomentProxy.getInstance().getClient().register(this);
    }

    @Override
    public void finish() {
        // A result goes back only when a detail is loaded. A deletion nulls detail first, so the
        // caller gets no counts for a deleted moment.
        if (detail != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putLong(EXTRA_MOMENT_ID, momentId);
            bundle.putInt(EXTRA_LIKE_NUM, detail.getContent().getLikeNum());
            bundle.putInt(EXTRA_COMMENT_NUM, detail.getContent().getCommentNum());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    public final View createHeaderView() {
        // Inflates the header and assigns every header view field. bindDetail, bindCommentCount
        // and bindLikeCount use these fields, so this must run before any detail is bound.
        View view = View.inflate(this, R.layout.app_item_dynamic_detail_header, null);
        avatarView = view.findViewById(R.id.iv_avatar);
        userNameText = view.findViewById(R.id.tv_user_name);
        certifiedIcon = view.findViewById(R.id.iv_is_authentication);
        realPersonIcon = view.findViewById(R.id.iv_real_authentication);
        ageText = view.findViewById(R.id.tv_age);
        contentText = view.findViewById(R.id.tv_dynamic_txt);
        timeText = view.findViewById(R.id.tv_dynamic_time);
        commentCountText = view.findViewById(R.id.tv_comment_num);
        allCommentTab = view.findViewById(R.id.tv_all_comment);
        thumbsUpTab = view.findViewById(R.id.tv_thumbs_up);
        thumbsCountText = view.findViewById(R.id.tv_thumbs_num);
        commentTabIndicator = view.findViewById(R.id.vw_comment);
        likesTabIndicator = view.findViewById(R.id.vw_likes);
        heatGif = view.findViewById(R.id.gif_heat);
        likesLayout = view.findViewById(R.id.ll_likes);
        commentButtonText = view.findViewById(R.id.tv_comment);
        likesText = view.findViewById(R.id.tv_likes);
        mediaLayout = view.findViewById(R.id.cl_dynamic_type);
        imageRecyclerView = view.findViewById(R.id.rv_dynamic_img);
        coverView = view.findViewById(R.id.rrv_cover);
        headerCoverView = view.findViewById(R.id.iv_header_image_and_video_cover);
        videoIconView = view.findViewById(R.id.iv_video_icon);
        voiceInfoText = view.findViewById(R.id.tv_voice_info);

        headerCoverView.setOnClickListener(v -> onMediaClick(v));
        // setCompoundDrawables draws with the bounds set on the drawable, so explicit bounds of
        // 28.7 by 12 dp are given. playAudio later casts this left drawable to AnimationDrawable
        // to start and stop it.
        Drawable animation = DrawableResHelper.getDrawable(R.drawable.app_voice_dynamic_open_anim);
        animation.setBounds(0, 0, DensityUtils.dpToPx(28.7F), DensityUtils.dpToPx(12.0F));
        voiceInfoText.setCompoundDrawables(animation, null, null, null);
        voiceInfoText.setOnClickListener(v -> onAudioClick(v));
        avatarView.setOnClickListener(v -> onAvatarClick(v));
        likesLayout.setOnClickListener(v -> onLikeClick(v));
        commentButtonText.setOnClickListener(v -> onCommentEntryClick(v));

        allCommentTab.setOnClickListener(v -> onCommentTabClick(v));
        thumbsUpTab.setOnClickListener(v -> onLikeTabClick(v));

        return view;
    }

    public final void loadDetail(boolean openTab) {
        // Cancels an earlier detail load so that only the newest response is bound.
        Disposable oldDisposable = requestDisposable;
        if (oldDisposable != null) {
            oldDisposable.dispose();
        }
        // The result is handled on the main thread, the field is cleared when the load ends, the
        // subscription is dropped on destroy, and errors only go to the logger.
        requestDisposable = MomentProxy.getInstance()
                .loadFirstContentAsync(momentId)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::clearDisposable)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(it -> onDetailLoaded(openTab, it), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Binds the header first, since the like load and tab switch that follow read from it. openTab
     * is true only for the initial load, so a pull-to-refresh keeps the current tab.
     */
    private void onDetailLoaded(boolean openTab, MomentContent body) throws Exception {
        bindDetail(body);
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Like lists are loaded only when the signed-in user wrote the moment; for anyone else
        // likes stays null.
        if (user != null && user.getUserId() == body.getContent().getUser().getUserId()) {
            loadLikes(likeCursor);
        }
        if (openTab) {
            // The refresh layout becomes visible here, which keeps the list area out of view until
            // a detail has been bound.
            refreshLayout.setVisibility(View.VISIBLE);
            switchTab(0);
        }
    }

    /**
     * The response is ignored. The screen closes when the matching LongHolder event reaches
     * onMomentDeleted.
     */
    public final void deleteMoment(long momentId) {
        MomentProxy.getInstance()
                .deleteMomentAsync(momentId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Loads a comment page of 20 after the given cursor, or the first page when the cursor is
     * null. doFinally stops both refresh and load-more animations whether the load succeeds or
     * fails.
     */
    public final void loadComments(Long cursor) {
        MomentProxy.getInstance()
                .loadCommentsAsync(momentId, cursor, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishCommentLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(commTriple -> onCommentsLoaded(cursor, commTriple), ServiceLocator.get(Logger.class)::error);
    }

    private void finishCommentLoading() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Wraps each entry in a CommentItem. The adapter is changed only when the comment tab is
     * showing; otherwise only the cache is updated and switchTab shows it later.
     */
    private void onCommentsLoaded(Long cursor, CommentList result) throws Exception {
        List<CommentItem> items = new ArrayList<>(result.getComments().size());
        for (CommentList.CommentEntry entry : result.getComments()) {
            items.add(new CommentItem(entry));
        }

        // A null cursor marks a first page, from the initial load or a refresh, so the cache is
        // replaced instead of extended.
        if (cursor == null) {
            comments = items;
            if (currentTab == 0) {
                commentAdapter.setList(items);
            }
        } else {
            comments.addAll(items);
            if (currentTab == 0) {
                commentAdapter.addData(items);
            }
        }

        // An empty page keeps the previous cursor, so the next load-more asks for the same
        // position again.
        boolean isEmpty = result.getComments().isEmpty();
        if (!isEmpty) {
            commentCursor = result.getComments().get(result.getComments().size() - 1).getComment().getId();
        }
        // Full pages of 20 allow another load-more. A page of 7 sets the flag and stops paging.
        noMoreComments = result.getComments().size() < 20;
        updateRefreshState();
    }

    /**
     * Same paging as comments, but for the users who liked the moment, with a page size of 20.
     */
    public final void loadLikes(Long cursor) {
        MomentProxy.getInstance()
                .loadLikeUsersAsync(momentId, cursor, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishLikeLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(scoTriple -> onLikesLoaded(cursor, scoTriple), ServiceLocator.get(Logger.class)::error);
    }

    private void finishLikeLoading() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Wraps each entry in a LikeItem, replaces the cache on a null cursor and appends otherwise,
     * touching the adapter only while the like tab is showing.
     */
    private void onLikesLoaded(Long cursor, ScoreList result) throws Exception {
        List<LikeItem> items = new ArrayList<>(result.getScores().size());
        for (ScoreList.ScoreEntry entry : result.getScores()) {
            items.add(new LikeItem(entry));
        }

        if (cursor == null) {
            likes = items;
            if (currentTab == 1) {
                commentAdapter.setList(items);
            }
        } else {
            likes.addAll(items);
            if (currentTab == 1) {
                commentAdapter.addData(items);
            }
        }

        if (!result.getScores().isEmpty()) {
            // items has one entry per score, so this index is the last score; its score value
            // becomes the next cursor.
            likeCursor = result.getScores().get(items.size() - 1).getScore();
        }
        noMoreLikes = result.getScores().size() < 20;
        updateRefreshState();
    }

    /**
     * Applies the end flag of the visible tab to the refresh layout; before any tab is chosen (-1)
     * nothing changes.
     */
    public final void updateRefreshState() {
        switch (currentTab) {
            case 0:
                refreshLayout.setNoMoreData(noMoreComments);
                break;
            case 1:
                refreshLayout.setNoMoreData(noMoreLikes);
                break;
        }
    }

    /**
     * Static forwarders like this one only pass their arguments to the matching private handler.
     */
    public static void forwardMoreMenuClick(DynamicDetailActivity activity, View view) {
        activity.showMomentMenu(view);
    }

    /**
     * Does nothing until a detail is loaded. The author of the moment gets a delete option, anyone
     * else a report option.
     */
    private void showMomentMenu(View anchor) {
        if (detail == null) {
            return;
        }
        SelfInfo.SelfInfoData self = SelfRepository.getInstance().getSelfInfo();
        if (self != null && detail.getContent().getUser().getUserId() == self.getUserId()) {
            showMenu(new MenuOption(getString(R.string.app_activity_dynamic_list_delete), () -> onDeleteMomentSelected()));
        } else {
            showMenu(new MenuOption(getString(R.string.app_activity_dynamic_list_report), () -> onReportMomentSelected()));
        }
    }

    private void onDeleteMomentSelected() {
        deleteMoment(momentId);
    }

    private void onReportMomentSelected() {
        AppNavigator.getInstance().toReportDefault(this, detail.getContent().getUser().getUserId());
    }

    /**
     * Only comment rows (type 0) get a menu. Taps on like rows are ignored.
     */
    private void showCommentMenu(BaseQuickAdapter adapter, View view, int position) {
        MultiItemEntity item = commentAdapter.getItem(position);
        if (item.getItemType() == 0) {
            CommentList.CommentEntry entry = ((CommentItem) item).getItem();
            SelfInfo.SelfInfoData self = SelfRepository.getInstance().getSelfInfo();
            MenuOption replyItem = new MenuOption(getString(R.string.app_activity_dynamic_list_reply), () -> replyToComment(entry));
            if (self != null && entry.getComment().getUser().getUserId() == self.getUserId()) {
                showMenu(replyItem, new MenuOption(getString(R.string.app_activity_dynamic_list_delete), () -> confirmDeleteComment(entry)));
            } else {
                showMenu(replyItem, new MenuOption(getString(R.string.app_activity_dynamic_list_report), () -> reportComment(entry)));
            }
        }
    }

    private void replyToComment(CommentList.CommentEntry entry) {
        showCommentDialog(entry.getComment().getUser().getNickName(), entry.getComment().getId(), null, entry.getComment().getUser().getUserId());
    }

    private void confirmDeleteComment(CommentList.CommentEntry entry) {
        deleteComment(momentId, entry.getComment().getId());
    }

    private void reportComment(CommentList.CommentEntry entry) {
        AppNavigator.getInstance().toReportDefault(this, entry.getComment().getUser().getUserId());
    }

    /**
     * Dialog entries follow the argument order, so the index the dialog reports maps straight back
     * to the same MenuOption. For showMenu(reply, delete), index 1 runs delete.
     */
    public void showMenu(MenuOption... items) {
        List<String> texts = new ArrayList<>(items.length);
        for (MenuOption item : items) {
            texts.add(item.getTitle());
        }

        CommonListSelectionDialog dialog = new CommonListSelectionDialog(this, texts);
        dialog.setItemListener((dialog1, index) -> items[index].getAction().run());
        dialog.show();
    }

    /**
     * A moment that is already liked only gets a toast; this handler never removes a like.
     */
    private void onLikeClick(View v) {
        if (detail.getContent() != null) {
            if (detail.getContent().getIsLike()) {
                ServiceLocator.get(Logger.class).showLong(R.string.app_activity_dynamic_list_like_toasty);
            } else {
                // This branch runs only when getIsLike is false, so the negation always requests a
                // like.
                likeMoment(detail.getContent().getId(), !detail.getContent().getIsLike());
            }
        }
    }

    /**
     * The response is ignored; the icon, flag and counter change in onMomentLike when the event
     * arrives.
     */
    public final void likeMoment(long momentId, boolean isLike) {
        MomentProxy.getInstance()
                .likeMomentAsync(momentId, isLike)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    public static void forwardCommentInputClick(DynamicDetailActivity activity, View view) {
        activity.openCommentInput(view);
    }

    /**
     * Opens a dialog for a new top-level comment: every id is null.
     */
    private void openCommentInput(View view) {
        showCommentDialog(null, null, null, null);
    }

    public static void forwardReplyInputClick(DynamicDetailActivity activity, View view) {
        activity.openCommentInputFromButton(view);
    }

    private void openCommentInputFromButton(View view) {
        showCommentDialog(null, null, null, null);
    }

    public static void forwardCommentItemClick(DynamicDetailActivity dynamicDetailActivity, BaseQuickAdapter adapter, View view, int position) {
        dynamicDetailActivity.onCommentItemClick(adapter, view, position);
    }

    public static void forwardCommentChildClick(DynamicDetailActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.onCommentItemClick(adapter, view, position);
    }

    /**
     * Assumes a CommentItem at the position, which holds because the registered child ids exist
     * only in the comment layout. An avatar tap opens the author's page; the reply button opens a
     * dialog aimed at that comment with no replyId.
     */
    private void onCommentItemClick(BaseQuickAdapter adapter, View view, int position) {
        CommentItem commentItem = (CommentItem) commentAdapter.getItem(position);
        if (view.getId() == R.id.iv_comment_avatar) {
            AppNavigator.getInstance().openUserHome(this, commentItem.getItem().getComment().getUser().getUserId());
        } else if (view.getId() == R.id.tv_comment_reply) {
            showCommentDialog(commentItem.getItem().getComment().getUser().getNickName(), commentItem.getItem().getComment().getId(), null, commentItem.getItem().getComment().getUser().getUserId());
        }
    }

    public static void forwardMediaClick(DynamicDetailActivity dynamicDetailActivity, View view) {
        dynamicDetailActivity.onMediaClick(view);
    }

    /**
     * Type 1 plays the video. Type 0 opens the image preview at index 0, anchored on the single
     * cover view, when there is at least one image.
     */
    private void onMediaClick(View view) {
        if (detail != null) {
            if (detail.getContent().getType() == 1) {
                if (detail.getContent().getVideo() != null) {
                    previewVideo(detail.getContent().getVideo(), detail.getContent().getUser().getUserId());
                }

            } else if (detail.getContent().getType() == 0) {
                if (detail.getContent().getImages().length > 0) {
                    previewImages(Arrays.asList(detail.getContent().getImages()), 0, headerCoverView);
                }
            }
        }
    }

    public static void forwardAudioClick(DynamicDetailActivity dynamicDetailActivity, View view) {
        dynamicDetailActivity.onAudioClick(view);
    }

    /**
     * Plays or toggles the moment's audio through the voice label, whose left drawable is animated
     * during playback.
     */
    private void onAudioClick(View view) {
        if (detail != null) {
            if (detail.getContent().getAudio() != null) {
                playAudio(detail.getContent().getAudio().getUrl(), voiceInfoText);
            }
        }
    }

    public static void forwardAvatarClick(DynamicDetailActivity dynamicDetailActivity, View view) {
        dynamicDetailActivity.onAvatarClick(view);
    }

    private void onAvatarClick(View view) {
        if (detail != null) {
            AppNavigator.getInstance().openUserHome(this, detail.getContent().getUser().getUserId());
        }
    }

    public static void forwardCommentEntryClick(DynamicDetailActivity dynamicDetailActivity, View view) {
        dynamicDetailActivity.onCommentEntryClick(view);
    }

    private void onCommentEntryClick(View view) {
        showCommentDialog(null, null, null, null);
    }

    private void onCommentTabClick(View view) {
        switchTab(0);
    }

    private void onLikeTabClick(View view) {
        switchTab(1);
    }

    /**
     * Clears the visible tab's cursor so its first page is reloaded and replaces the cache, then
     * reloads the detail without changing tabs.
     */
    private void onRefresh(RefreshLayout layout) {
        switch (currentTab) {
            case 0:
                commentCursor = null;
                loadComments(commentCursor);
                break;
            case 1:
                likeCursor = null;
                loadLikes(likeCursor);
                break;
        }
        loadDetail(false);
    }

    /**
     * Continues paging the visible tab from its stored cursor.
     */
    private void onLoadMore(RefreshLayout layout) {
        switch (currentTab) {
            case 0:
                loadComments(commentCursor);
                break;
            case 1:
                loadLikes(likeCursor);
                break;
        }
    }

    /**
     * Returns early when the tab is already current. Otherwise it swaps the tab colors and
     * indicators, hides the bottom input bar on the like tab, puts that tab's cached list into the
     * shared adapter and applies its end flag.
     */
    public final void switchTab(int tab) {
        if (currentTab == tab) {
            return;
        }
        currentTab = tab;
        switch (currentTab) {
            case 0:
                allCommentTab.setTextColor(Color.parseColor("#242A38"));
                commentCountText.setTextColor(Color.parseColor("#242A38"));
                thumbsUpTab.setTextColor(Color.parseColor("#B1B7C8"));
                thumbsCountText.setTextColor(Color.parseColor("#B1B7C8"));
                bottomMenuLayout.setVisibility(View.VISIBLE);
                refreshLayout.setNoMoreData(noMoreComments);
                commentTabIndicator.setVisibility(View.VISIBLE);
                likesTabIndicator.setVisibility(View.INVISIBLE);
                commentAdapter.setList(comments);
                updateRefreshState();
                break;
            case 1:
                allCommentTab.setTextColor(Color.parseColor("#B1B7C8"));
                commentCountText.setTextColor(Color.parseColor("#B1B7C8"));
                thumbsUpTab.setTextColor(Color.parseColor("#242A38"));
                thumbsCountText.setTextColor(Color.parseColor("#242A38"));
                bottomMenuLayout.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(noMoreLikes);
                commentTabIndicator.setVisibility(View.INVISIBLE);
                likesTabIndicator.setVisibility(View.VISIBLE);
                commentAdapter.setList(likes);
                updateRefreshState();
                break;
        }
    }


    /**
     * Row type 1, which matches the likes layout registered in CommentAdapter.
     */
    public static class LikeItem implements MultiItemEntity {
        public final ScoreList.ScoreEntry like;

        public LikeItem(ScoreList.ScoreEntry like) {
            this.like = like;
        }

        @Override
        public int getItemType() {
            return 1;
        }

        public ScoreList.ScoreEntry getItem() {
            return like;
        }
    }

    /**
     * Row type 0, which matches the comment layout registered in CommentAdapter.
     */
    public static class CommentItem implements MultiItemEntity {
        public final CommentList.CommentEntry comment;

        public CommentItem(CommentList.CommentEntry comment) {
            this.comment = comment;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        public CommentList.CommentEntry getItem() {
            return comment;
        }
    }

    /**
     * Pairs a menu label with the action that showMenu runs when that label is picked.
     */
    public static class MenuOption {
        public final String text;
        public final Runnable action;

        public MenuOption(String text, Runnable action) {
            this.text = text;
            this.action = action;
        }

        public Runnable getAction() {
            return action;
        }

        public String getTitle() {
            return text;
        }
    }

    /**
     * Picks the row layout from getItemType: 0 for comments with a nested reply list, 1 for like
     * users.
     */
    public static class CommentAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public final ReplyActionListener listener;

        public CommentAdapter(ReplyActionListener listener) {
            this(listener, null);
        }

        public CommentAdapter(ReplyActionListener listener, List<MultiItemEntity> data) {
            super(data);
            this.listener = listener;
            addItemType(0, R.layout.app_item_dynamic_detail);
            addItemType(1, R.layout.app_item_dynamic_likes_user_list);
        }

        @Override
        public void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (item.getItemType()) {
                case 0: {
                    CommentList.CommentEntry comment = ((CommentItem) item).getItem();
                    ImageLoader.getInstance().loadAvatar(getContext(), comment.getComment().getUser().getPortrait(), helper.getView(R.id.iv_comment_avatar), null);
                    helper.setText(R.id.tv_user_name, comment.getComment().getUser().getNickName());
                    helper.setText(R.id.tv_comment_txt, comment.getComment().getContent());
                    helper.setText(R.id.tv_time, TimeUtils.formatRelativeTime(comment.getComment().getTime()));
                    RecyclerView subRecyclerView = helper.getView(R.id.rv_sub_comment);
                    subRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                    BaseRadioAdapter<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean, BaseViewHolder> adapter = new BaseRadioAdapter<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean, BaseViewHolder>(R.layout.app_item_dynamic_detail_sub, comment.getReplies()) {
                        @Override
                        public void convert(BaseViewHolder helper, com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean item) {
                            ImageLoader.getInstance().loadAvatar(getContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_sub_avatar), null);
                            helper.setText(R.id.tv_sub_user_name, item.getUser().getNickName());
                            TextView contentView = helper.getView(R.id.tv_sub_comment_txt);
                            // A reply that names a target starts with the reply label and the
                            // target's nickname, styled through setForegroundColor, followed by
                            // the reply text; a reply without a target shows only its text.
                            if (item.getTarget() != null) {
                                SpannableTextBuilder.with(contentView)
                                        .append(getContext().getString(R.string.app_activity_dynamic_detail_reply))
                                        .append(StringFormatter.format(" %s: ", item.getTarget().getNickName()))
                                        .setForegroundColor(-8946555)
                                        .append(item.getContent())
                                        .create();
                            } else {
                                contentView.setText(item.getContent());
                            }
                            helper.setText(R.id.tv_sub_time, TimeUtils.formatRelativeTime(item.getTime()));
                        }
                    };
                    adapter.addChildClickViewIds(R.id.clv_sub_avatar, R.id.tv_sub_reply);
                    // The outer holder is captured so the comment's position can be worked out
                    // when a nested row is tapped.
                    adapter.setOnItemChildClickListener((subAdapter, view, position) -> dispatchChildClick(helper, subAdapter, view, position));
                    adapter.setOnItemClickListener((subAdapter, view, position) -> dispatchItemClick(helper, subAdapter, view, position));
                    subRecyclerView.setAdapter(adapter);
                    break;
                }
                case 1: {
                    ScoreList.ScoreEntry like = ((LikeItem) item).getItem();
                    ImageLoader.getInstance().loadAvatar(getContext(), like.getUser().getPortrait(), helper.getView(R.id.iv_user_avatar), null);
                    helper.setText(R.id.tv_user_name, like.getUser().getShowName());
                    helper.setText(R.id.tv_time, TimeUtils.formatRelativeTime(like.getTimestamp()));
                    break;
                }
            }
        }

        public static void forwardItemClick(CommentAdapter commentAdapter, BaseViewHolder holder, BaseQuickAdapter adapter, View view, int position) {
            commentAdapter.dispatchItemClick(holder, adapter, view, position);
        }

        public static void forwardItemChildClick(CommentAdapter commentAdapter, BaseViewHolder holder, BaseQuickAdapter adapter, View view, int position) {
            commentAdapter.dispatchChildClick(holder, adapter, view, position);
        }

        /**
         * Turns the holder's adapter position into an index into the data by subtracting the
         * header count. With one header, a holder at position 3 is comment 2; the nested position
         * is the reply index.
         */
        private void dispatchItemClick(BaseViewHolder holder, BaseQuickAdapter adapter, View view, int position) {
            if (listener != null) {
                listener.onReplyClick(holder.getBindingAdapterPosition() - getHeaderLayoutCount(), position);
            }
        }

        /**
         * Avatar taps and reply-button taps go to separate listener methods; other child ids are
         * ignored.
         */
        private void dispatchChildClick(BaseViewHolder holder, BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.clv_sub_avatar) {
                if (listener != null) {
                    listener.onSubAvatarClick(holder.getBindingAdapterPosition() - getHeaderLayoutCount(), position);
                }
            } else if (view.getId() == R.id.tv_sub_reply) {
                if (listener != null) {
                    listener.onSubReplyClick(holder.getBindingAdapterPosition() - getHeaderLayoutCount(), position);
                }
            }
        }


        /**
         * position indexes the adapter data with the header excluded; replyIndex indexes that
         * comment's reply list.
         */
        public interface ReplyActionListener {
            void onReplyClick(int position, int replyIndex);

            void onSubReplyClick(int position, int replyIndex);

            void onSubAvatarClick(int position, int replyIndex);
        }
    }

    /**
     * Ignores deletions of other moments. Clearing detail before finish stops finish from
     * returning counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentDeleted(LongHolder event) {
        if (event.getValue() != momentId) {
            return;
        }
        detail = null;
        finish();
    }

    /**
     * Puts the new comment first in the cache, and in the adapter when the comment tab is showing,
     * then adds one to the comment counter. The cursor is read back from the last cached comment,
     * so it changes only when the list held no comments before.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentCreated(CommentCreatedEvent event) {
        if (event.getMomentId() != momentId) {
            return;
        }
        CommentItem newItem = new CommentItem(event.getComment());
        comments.add(0, newItem);
        commentCursor = comments.get(comments.size() - 1).getItem().getComment().getId();
        if (currentTab == 0) {
            commentAdapter.addData(0, newItem);
        }
        setCommentCount(detail.getContent().getCommentNum() + 1);
    }

    /**
     * Looks up the deleted comment by id in the cache. The adapter is assumed to mirror the cache
     * while the comment tab shows, so the same index is removed there. The cursor moves to the new
     * last comment, or becomes null when none are left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentDeleted(CommentDeletedEvent event) {
        if (event.getMomentId() != momentId) {
            return;
        }
        int length = comments.size();
        for (int deleteIndex = 0; deleteIndex < length; ++deleteIndex) {
            CommentItem deleteComment = comments.get(deleteIndex);
            if (deleteComment.getItem().getComment().getId() == event.getCommentId()) {
                comments.remove(deleteIndex);
                if (comments.isEmpty()) {
                    commentCursor = null;
                } else {
                    commentCursor = comments.get(comments.size() - 1).getItem().getComment().getId();
                }
                if (currentTab == 0) {
                    commentAdapter.removeAt(deleteIndex);
                }
                break;
            }
        }
        setCommentCount(detail.getContent().getCommentNum() - 1);
    }

    /**
     * Updates the heart icon, the like flag and the counter by plus or minus one. If likes are
     * loaded and a signed-in user is known, it also removes that user's row on an unlike, or puts
     * a new row for them first on a like.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentLike(MomentLikeEvent event) {
        long momentId = event.getMomentId();
        boolean isLike = event.isLiked();
        if (momentId != this.momentId) {
            return;
        }
        heatGif.setImageResource(isLike ? R.mipmap.app_dynamic_likes_red : R.mipmap.app_dynamic_likes_gray);
        DetailBean bean = detail.getContent();
        bean.setIsLike(isLike);
        int likeNum = bean.getLikeNum();
        setLikeCount(isLike ? likeNum + 1 : likeNum - 1);
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null || likes == null) {
            return;
        }
        if (!isLike) {
            int unlikeIndex = -1;
            int size = likes.size();
            for (int index = 0; index < size; ++index) {
                if (likes.get(index).getItem().getUser().getUserId() == self.getUserId()) {
                    unlikeIndex = index;
                    break;
                }
            }
            if (unlikeIndex >= 0) {
                likes.remove(unlikeIndex);
                // The cursor changes only when the removed row was the last one. With 5 rows,
                // removing index 4 makes index 3's score the cursor; removing the only row sets it
                // to null.
                if (unlikeIndex == size - 1) {
                    if (size > 1) {
                        likeCursor = likes.get(unlikeIndex - 1).getItem().getScore();
                    } else {
                        likeCursor = null;
                    }
                }
                if (currentTab == 1) {
                    commentAdapter.removeAt(unlikeIndex);
                }
            }
            return;
        }
        // A local row for the signed-in user with score -1 and the current time. It goes in first
        // and the cursor is left unchanged.
        ScoreList.ScoreEntry like = new ScoreList.ScoreEntry();
        like.setScore(-1L);
        like.setUser(self);
        like.setTimestamp(System.currentTimeMillis());

        LikeItem newItem = new LikeItem(like);
        likes.add(0, new LikeItem(like));
        if (currentTab == 1) {
            commentAdapter.addData(0, newItem);
        }
    }

    /**
     * Finds the parent comment by id, sets a new reply list with the new reply first, and rebinds
     * that row at its index plus the header count. The counter rises only when the comment is
     * found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCreated(ReplyCreatedEvent event) {
        if (event.getMomentId() != momentId) {
            return;
        }
        int length = comments.size();
        for (int commentIndex = 0; commentIndex < length; ++commentIndex) {
            CommentItem comment = comments.get(commentIndex);
            if (comment.getItem().getComment().getId() == event.getCommentId()) {
                List<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean> newReplies = new ArrayList<>(comment.getItem().getReplies());
                newReplies.add(0, event.getReply());
                comment.getItem().setReplies(newReplies);
                if (currentTab == 0) {
                    commentAdapter.notifyItemChanged(commentIndex + commentAdapter.getHeaderLayoutCount());
                }
                setCommentCount(detail.getContent().getCommentNum() + 1);
                break;
            }
        }
    }

    /**
     * Finds the comment, then the reply by id, and sets a reply list without it. The row is
     * rebound and the counter lowered only when both are found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyDeleted(ReplyDeletedEvent event) {
        if (event.getMomentId() != momentId) {
            return;
        }
        int commentCount = comments.size();
        for (int commentIndex = 0; commentIndex < commentCount; ++commentIndex) {
            CommentItem comment = comments.get(commentIndex);
            if (comment.getItem().getComment().getId() == event.getCommentId()) {
                List<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean> newReplies = new ArrayList<>(comment.getItem().getReplies());
                int replyCount = newReplies.size();
                for (int replyIndex = 0; replyIndex < replyCount; ++replyIndex) {
                    if (newReplies.get(replyIndex).getId() == event.getReplyId()) {
                        newReplies.remove(replyIndex);
                        comment.getItem().setReplies(newReplies);
                        if (currentTab == 0) {
                            commentAdapter.notifyItemChanged(commentIndex + commentAdapter.getHeaderLayoutCount());
                        }
                        setCommentCount(detail.getContent().getCommentNum() - 1);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Pauses audio and stops its animation when the screen leaves view. The player keeps its
     * source, so a later tap on the same audio restarts it from the beginning.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (playingDrawable != null) {
            playingDrawable.stop();
        }
    }

    /**
     * Writes the new count into the loaded detail and redraws both comment labels; detail must not
     * be null.
     */
    public final void setCommentCount(int count) {
        detail.getContent().setCommentNum(count);
        bindCommentCount();
    }

    /**
     * Writes the new count into the loaded detail and redraws both like labels.
     */
    public final void setLikeCount(int count) {
        detail.getContent().setLikeNum(count);
        bindLikeCount();
    }

    /**
     * Scales the cover so its longer side is 282 dp for landscape or 170 dp otherwise, keeping the
     * ratio. For 1080x720 the width becomes 282 dp and the height 188 dp. For 720x1280 the height
     * becomes 170 dp and the width about 95.6 dp, truncated to whole pixels.
     */
    public final void layoutMediaCover(int width, int height, String url, boolean isVideo) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mediaLayout);
        double maxWidth = width > height ? (DensityUtils.dpToPx(282.0F)) : (DensityUtils.dpToPx(170.0F));
        double size = width > height ? width : height;
        double rate = maxWidth / (size * 1.0);
        int targetWidth = (int) (width * rate);
        int targetHeight = (int) (height * rate);
        constraintSet.constrainWidth(R.id.rrv_cover, targetWidth);
        constraintSet.constrainHeight(R.id.rrv_cover, targetHeight);
        constraintSet.applyTo(mediaLayout);

        if (isVideo) {
            ImageLoader.getInstance().loadVideoCover(this, url, headerCoverView, 0, null);
        } else {
            ImageLoader.getInstance().loadImage(this, url, headerCoverView, 0, targetWidth, targetHeight, null);
        }
    }

    /**
     * All-null ids start a top-level comment; a non-null commentId starts a reply, with replyId
     * set when the reply answers another reply. The ids are captured for the send callback.
     */
    public void showCommentDialog(String replyNick, Long commentId, Long replyId, Long targetUserId) {
        DynamicTextDialog dialog = new DynamicTextDialog(this, replyNick);
        dialog.setOnSendListener((textDialog, text) -> onCommentSubmitted(commentId, replyId, targetUserId, textDialog, text));
        dialog.show();
    }

    /**
     * The dialog is closed first in every case. Empty text shows the empty-comment or empty-reply
     * toast and sends nothing. A null commentId with a non-null replyId neither toasts nor sends.
     */
    private void onCommentSubmitted(Long commentId, Long replyId, Long targetUserId, DynamicTextDialog view, String text) {
        view.dismiss();

        if (TextUtils.isEmpty(text)) {
            if (commentId == null && replyId == null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_dynamic_list_comment_empty);
            } else if (commentId != null) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_dynamic_list_reply_empty);
            }
            return;
        }

        if (commentId == null && replyId == null) {
            sendComment(text);
        } else if (commentId != null) {
            sendReply(momentId, commentId, replyId, targetUserId, text);
        }
    }

    /**
     * Wraps the request with StartStopCallback: onStop before it starts and onStart in doFinally,
     * so onStart runs after success and after failure alike. The new comment shows up through
     * onCommentCreated.
     */
    public final void sendComment(String comment) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance()
                .createCommentAsync(momentId, comment)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicDetailActivity::hideLoadingAfterComment)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * replyId is null when the reply answers the comment itself. userId is the user being
     * answered, unboxed from the dialog's targetUserId, which every reply path here sets.
     */
    public final void sendReply(long momentId, long commentId, Long replyId, long userId, String reply) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance()
                .createReplyAsync(momentId, commentId, replyId, userId, reply)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicDetailActivity::hideLoadingAfterReply)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same onStop and onStart bracketing as sendComment; the row is removed in onCommentDeleted.
     */
    public final void deleteComment(long momentId, long commentId) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance()
                .deleteCommentAsync(momentId, commentId)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicDetailActivity::hideLoadingAfterDeleteComment)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same bracketing; the reply is removed in onReplyDeleted.
     */
    public final void deleteReply(long momentId, long commentId, long replyId) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        MomentProxy.getInstance()
                .deleteReplyAsync(momentId, commentId, replyId)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(DynamicDetailActivity::hideLoadingAfterDeleteReply)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Returns without doing anything for an empty list or when no user is signed in. Every preview
     * item gets the on-screen bounds of the same tapped view. The final argument is true only when
     * the viewer is not the author and the two genders differ.
     */
    public final void previewImages(List<ImageBean> data, int position, View view) {
        if (data.isEmpty()) {
            return;
        }
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }
        List<PhotoItem> beans = new ArrayList<>(data.size());
        for (ImageBean bean : data) {
            PhotoItem photoBean = new PhotoItem();
            photoBean.setPhotoPath(bean.getUrl());
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            photoBean.setBounds(rect);
            photoBean.setHeight(bean.getHeight());
            photoBean.setWidth(bean.getWidth());
            beans.add(photoBean);
        }
        GPreviewBuilder previewBuilder = GPreviewBuilder.from(this);
        long userId = detail.getContent().getUser().getUserId();
        long momentId = detail.getContent().getId();
        boolean isLike = detail.getContent().getIsLike();
        int num = detail.getContent().getLikeNum();
        previewBuilder.to(DynamicGPreviewActivity.class, DynamicGPreviewActivity.buildArguments(userId, momentId, isLike, num, detail.getContent().getUser().getUserId() != self.getUserId() && detail.getContent().getUser().getGender() != self.getGender()))
                .setData(beans)
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(position)
                .setSingleFling(true)
                .setDrag(true)
                .setFullscreen(false)
                .start(StarImageLoader.getInstance());
    }

    /**
     * Copies the video into a MediaFileItem: the user id goes in the timestamp field, the height
     * in status, the width in size, with type 3, and the player screen is opened with it.
     */
    public final void previewVideo(VideoBean data, long userId) {
        MediaFileItem fileItem = new MediaFileItem();
        fileItem.setTimestamp(userId);
        fileItem.setSelected(false);
        fileItem.setPath(data.getUrl());
        fileItem.setType(3);
        fileItem.setStatus(data.getHeight());
        fileItem.setSize(data.getWidth());
        AppNavigator.getInstance().toVideoPlayerDetailed(this, fileItem);
    }

    /**
     * Prefixes the relative path with the configured file server URL; requireNonNull throws if no
     * config is cached. The same prepared URL toggles between pause and a restart from 0. Any
     * other URL resets the player and prepares it in the background, and playback starts in the
     * prepared callback.
     */
    public final void playAudio(String url, TextView view) {
        AnimationDrawable drawable = (AnimationDrawable) view.getCompoundDrawables()[0];
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        Objects.requireNonNull(config);
        url = CommonUtil.joinUrl(config.getFileServerUrl(), url);
        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener((mp, what, extra) -> {
                audioPrepared = false;
                return false;
            });
            player.setOnCompletionListener(mp -> drawable.stop());
        }

        if (Objects.equals(playingUrl, url) && audioPrepared) {
            if (player.isPlaying()) {
                player.pause();
                drawable.stop();
            } else {
                player.seekTo(0);
                player.start();
                drawable.start();
            }
        } else {
            // A used MediaPlayer must be reset before it can take a new data source.
            player.reset();
            audioPrepared = false;
            try {
                player.setDataSource(url);
                // playback may only start once the asynchronous preparation has finished
                player.setOnPreparedListener(mp -> {
                    audioPrepared = true;
                    mp.start();
                });
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // When the source cannot be set, the method returns before the animation starts
                // and before playingUrl changes.
                return;
            }
            if (playingDrawable != null) {
                drawable.stop();
            }
            drawable.start();
            // The joined URL is stored, so the next call, which joins the same way, compares
            // equal.
            playingUrl = url;
            playingDrawable = drawable;
        }
    }

    /**
     * Opens the preview at the tapped cell, anchored on that cell's view.
     */
    private void onTwoColumnImageClick(BaseRadioAdapter imageAdapter, BaseQuickAdapter adapter, View view, int position) {
        previewImages(imageAdapter.getData(), position, view);
    }

    private void onThreeColumnImageClick(BaseRadioAdapter imageAdapter, BaseQuickAdapter adapter, View view, int position) {
        previewImages(imageAdapter.getData(), position, view);
    }

    /**
     * Stores the body as detail before anything else, because bindCommentCount and bindLikeCount
     * read from it. Then it fills the header and picks the media layout from the moment type.
     */
    public final void bindDetail(MomentContent body) {
        detail = body;
        DetailBean data = body.getContent();
        ImageLoader.getInstance().loadAvatar(this, body.getContent().getUser().getPortrait(), avatarView, null);
        userNameText.setText(data.getUser().getNickName());

        contentText.setText(data.getContent());
        contentText.setVisibility(TextUtils.isEmpty(data.getContent()) ? View.GONE : View.VISIBLE);
        timeText.setText(TimeUtils.formatRelativeTime(data.getTime()));
        bindCommentCount();
        bindLikeCount();

        heatGif.setImageResource(body.getContent().getIsLike() ? R.mipmap.app_dynamic_likes_red : R.mipmap.app_dynamic_likes_gray);
        certifiedIcon.setVisibility(body.getContent().getUser().getIsCertified() ? View.VISIBLE : View.GONE);
        realPersonIcon.setVisibility(body.getContent().getUser().getIsRealPerson() ? View.VISIBLE : View.GONE);

        // Gender 0 and gender 1 each get their own icon, background and text color; any other
        // value hides the age label.
        if (body.getContent().getUser().getGender() == 0) {
            Drawable leftDrawable = DrawableResHelper.getDrawable(R.mipmap.app_dynamic_age_sex_nv);
            // Both bounds use the minimum width, so the icon is drawn square.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumWidth());
            ageText.setCompoundDrawables(leftDrawable, null, null, null);
            ageText.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
            ageText.setTextColor(Color.parseColor("#FE909A"));
        } else if (body.getContent().getUser().getGender() == 1) {
            Drawable leftDrawable = DrawableResHelper.getDrawable(R.mipmap.app_dynamic_age_sex_nan);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumWidth());
            ageText.setCompoundDrawables(leftDrawable, null, null, null);
            ageText.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
            ageText.setTextColor(Color.parseColor("#88BCF3"));
        } else {
            ageText.setVisibility(View.GONE);
        }
        ageText.setText(String.valueOf(body.getContent().getUser().getAge()));

        // Type 0 is images, 1 video, 2 audio. For images, 0 hides the media area, 1 shows one
        // scaled cover, 2 or 4 use a 2-column grid of 165 dp cells and any other count a 3-column
        // grid of 107 dp cells.
        switch (data.getType()) {
            case 0: {
                List<ImageBean> images = Arrays.asList(data.getImages());
                if (images.size() == 0) {
                    mediaLayout.setVisibility(View.GONE);
                } else if (images.size() == 1) {
                    mediaLayout.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                    videoIconView.setVisibility(View.GONE);
                    voiceInfoText.setVisibility(View.GONE);
                    imageRecyclerView.setVisibility(View.GONE);
                    layoutMediaCover(images.get(0).getWidth(), images.get(0).getHeight(), images.get(0).getUrl(), false);
                } else if (images.size() == 2 || images.size() == 4) {
                    mediaLayout.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                    voiceInfoText.setVisibility(View.GONE);
                    imageRecyclerView.setVisibility(View.VISIBLE);
                    imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                    BaseRadioAdapter<ImageBean, BaseViewHolder> imageAdapter = new BaseRadioAdapter<ImageBean, BaseViewHolder>(R.layout.app_item_dynamic_image, images) {
                        @Override
                        public void convert(BaseViewHolder helper, ImageBean data) {
                            View coverView = helper.getView(R.id.rrv_cover);
                            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(165.0F);
                            coverView.setLayoutParams(layoutParams);
                            ImageLoader.getInstance().loadImage(DynamicDetailActivity.this, data.getUrl(), helper.getView(R.id.iv_image_and_video_cover), 0, DensityUtils.dpToPx(165.0F), DensityUtils.dpToPx(165.0F), null);
                        }
                    };
                    imageAdapter.setOnItemClickListener((adapter, view, position) -> onTwoColumnImageClick(imageAdapter, adapter, view, position));
                    // The shared decoration is removed before it is added again, so binding again
                    // on refresh does not stack the 8 dp offsets.
                    imageRecyclerView.removeItemDecoration(replySpacingDecoration);
                    imageRecyclerView.addItemDecoration(replySpacingDecoration);
                    imageRecyclerView.setAdapter(imageAdapter);
                } else {
                    mediaLayout.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                    voiceInfoText.setVisibility(View.GONE);
                    imageRecyclerView.setVisibility(View.VISIBLE);
                    imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                    BaseRadioAdapter<ImageBean, BaseViewHolder> imageAdapter = new BaseRadioAdapter<ImageBean, BaseViewHolder>(R.layout.app_item_dynamic_image, images) {
                        @Override
                        public void convert(BaseViewHolder helper, ImageBean data) {
                            View coverView = helper.getView(R.id.rrv_cover);
                            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                            layoutParams.height = DensityUtils.dpToPx(107.0F);
                            coverView.setLayoutParams(layoutParams);
                            ImageLoader.getInstance().loadImage(DynamicDetailActivity.this, data.getUrl(), helper.getView(R.id.iv_image_and_video_cover), 0, DensityUtils.dpToPx(107.0F), DensityUtils.dpToPx(107.0F), null);
                        }
                    };
                    imageAdapter.setOnItemClickListener((adapter, view, position) -> onThreeColumnImageClick(imageAdapter, adapter, view, position));
                    imageRecyclerView.removeItemDecoration(replySpacingDecoration);
                    imageRecyclerView.addItemDecoration(replySpacingDecoration);
                    imageRecyclerView.setAdapter(imageAdapter);
                }
                break;
            }

            case 1: {
                VideoBean video = data.getVideo();
                if (video != null) {
                    mediaLayout.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                    videoIconView.setVisibility(View.VISIBLE);
                    voiceInfoText.setVisibility(View.GONE);
                    imageRecyclerView.setVisibility(View.GONE);
                    layoutMediaCover(video.getWidth(), video.getHeight(), video.getUrl(), true);
                } else {
                    mediaLayout.setVisibility(View.GONE);
                }
                break;
            }

            case 2: {
                AudioBean audio = data.getAudio();
                if (audio != null) {
                    mediaLayout.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                    voiceInfoText.setVisibility(View.VISIBLE);
                    imageRecyclerView.setVisibility(View.GONE);
                    // The duration is divided by 1000 in integer math before formatting, so 15500
                    // shows as 15.
                    voiceInfoText.setText(StringFormatter.format(getString(R.string.app_activity_dynamic_list_voice_time), Long.valueOf(audio.getDuration() / 1000L)));
                } else {
                    mediaLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * A zero count leaves the header count empty and shows the comment label on the button instead
     * of a number.
     */
    public final void bindCommentCount() {
        DetailBean data = detail.getContent();
        commentCountText.setText(data.getCommentNum() == 0 ? "" : String.valueOf(data.getCommentNum()));
        commentButtonText.setText(data.getCommentNum() == 0 ? getString(R.string.app_activity_dynamic_list_comment) : String.valueOf(data.getCommentNum()));
    }

    /**
     * A zero count shows the plain like label; otherwise the count is formatted into the like
     * template. The tab counter always shows the number, 0 included.
     */
    public final void bindLikeCount() {
        DetailBean data = detail.getContent();
        likesText.setText(data.getLikeNum() == 0 ? getString(R.string.app_activity_dynamic_list_like) : StringFormatter.format(getString(R.string.app_activity_dynamic_list_like_value), Integer.valueOf(data.getLikeNum())));
        thumbsCountText.setText(String.valueOf(data.getLikeNum()));
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        if (player != null) {
            player.release();
            player = null;
        }
        MomentProxy.getInstance().getClient().unregister(this);
    }

    public ConstraintLayout mediaLayout;
    public RecyclerView imageRecyclerView;
    public RoundRectView coverView;
    public ImageView videoIconView;
    public TextView voiceInfoText;
    public ImageView headerCoverView;
    public ImageView avatarView;
    public TextView userNameText;
    public ImageView certifiedIcon;
    public ImageView realPersonIcon;
    public TextView ageText;
    public TextView contentText;
    public TextView timeText;
    public GifImageView heatGif;
    public LinearLayout likesLayout;
    public TextView commentButtonText;
    /**
     * Gives each image cell 8 dp of space to its right and below.
     */
    public final RecyclerView.ItemDecoration replySpacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = DensityUtils.dpToPx(8.0F);
            outRect.right = DensityUtils.dpToPx(8.0F);
        }
    };

    /**
     * Runs in doFinally of the detail load, so the field is null whenever no detail load is
     * running.
     */
    private void clearDisposable() throws Exception {
        requestDisposable = null;
    }

    /**
     * Counterpart of the onStop call in sendComment, run from its doFinally.
     */
    public static void hideLoadingAfterComment() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void hideLoadingAfterReply() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void hideLoadingAfterDeleteComment() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void hideLoadingAfterDeleteReply() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Result keys that finish fills with the moment's current like and comment counts.
     */
    public static final String EXTRA_LIKE_NUM = DynamicDetailActivity.class.getName() + ".like_num";
    public static final String EXTRA_COMMENT_NUM = DynamicDetailActivity.class.getName() + ".comment_num";
}
