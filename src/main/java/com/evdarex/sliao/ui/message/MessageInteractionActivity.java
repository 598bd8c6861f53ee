/*
 * Lists a user's interaction events in pages of 20 with pull-to-refresh and load-more. loadPage
 * asks MomentProxy for a page from a cursor; onPageLoaded replaces the list when the cursor is
 * null or appends otherwise, saves the next cursor and toggles the no-more-data footer, and
 * finishLoading stops both indicators. The adapter binds each event by its kind, casting to the
 * matching feed class, then previews the related moment by its content type. Tapping an avatar
 * opens that user's home page; tapping a row opens the moment's detail.
 */
package com.evdarex.sliao.ui.message;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.uber.autodispose.AutoDispose;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.TimeUtils;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.inject.ServiceLocator;

import app.model2.CommentFeed;
import app.model2.CommentReplyFeed;
import app.model2.ContentFeed;
import app.model2.ReplyFeed;
import app.model2.UserEvent;

import java.util.ArrayList;
import java.util.List;

import app.api.Logger;

import app.navigation.AppNavigator;

import app.user2.MomentProxy;

import text.StringFormatter;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

/**
 * 消息助手-互动消息
 */
public class MessageInteractionActivity extends BaseActivity {
    public CustomActionBar actionBar;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public BaseQuickAdapter<UserEvent, BaseViewHolder> adapter;
    /**
     * Null means the next load fetches the first page. After every non-empty page it holds the
     * last item's getTime, the time the next page starts before.
     */
    public Long nextCursor;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_message_interaction;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        actionBar = findViewById(R.id.actionbar);
        recyclerView = findViewById(R.id.rv_interaction);
        refreshLayout = findViewById(R.id.srl_refresh);

        actionBar.showRightIcon(getString(R.string.app_fans_dynamic_interaction_message), R.mipmap.app_clear_notice_message_white, v -> onClearClick(v));
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_clear));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off until a first page comes back with a full 20 items.
        refreshLayout.setNoMoreData(true);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));

        (adapter = new BaseQuickAdapter<UserEvent, BaseViewHolder>(R.layout.app_item_message_interaction) {
            @Override
            public void convert(BaseViewHolder helper, UserEvent item) {
                ImageLoader.getInstance().load(MessageInteractionActivity.this,
                        item.getUser().getPortrait(),
                        helper.getView(R.id.iv_avatar),
                        null);
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                helper.setText(R.id.tv_time, TimeUtils.formatDateTime(item.getTime()));
                // Stays null unless a kind case sets it; null shows the deleted-moment text below.
                DetailBean content = null;
                TextView tvOperaion = helper.getView(R.id.tv_operation);
                // Rows are recycled, so every preview view is hidden and the text cleared first;
                // otherwise a row would keep the last item's cover or text.
                helper.setGone(R.id.rrv_cover, true);
                helper.setGone(R.id.iv_video, true);
                helper.setGone(R.id.tv_dynamic_voice, true);
                helper.setGone(R.id.tv_dynamic_txt, true);
                tvOperaion.setText("");
                // getKind picks the class to cast to: 0 ContentFeed with a like icon and no text,
                // 1 CommentFeed, 2 CommentReplyFeed, 3 ReplyFeed. A kind that does not match the
                // object's class throws ClassCastException.
                switch (item.getKind()) {
                    case 0:
                        tvOperaion.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.app_message_interaction_like_icon, 0, 0, 0);
                        ContentFeed contentFeed = (ContentFeed) item;
                        content = contentFeed.getContent();
                        break;
                    case 1:
                        CommentFeed commentFeed = (CommentFeed) item;
                        // Clears an icon a recycled row may still carry from a kind 0 item.
                        tvOperaion.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        // A null comment shows the comment-deleted text.
                        tvOperaion.setText(commentFeed.getComment() == null
                                ? getString(R.string.app_fans_dynamic_interaction_message_comment_delete)
                                : commentFeed.getComment().getContent());
                        content = commentFeed.getContent();
                        break;
                    case 2:
                        CommentReplyFeed commentReplyFeed = (CommentReplyFeed) item;
                        tvOperaion.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        if (commentReplyFeed.getReply() == null) {
                            tvOperaion.setText(R.string.app_fans_dynamic_interaction_message_comment_delete);
                        } else {
                            tvOperaion.setText(commentReplyFeed.getReply().getContent());
                        }
                        content = commentReplyFeed.getContent();
                        break;
                    case 3:
                        ReplyFeed replyFeed = (ReplyFeed) item;
                        tvOperaion.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        content = replyFeed.getContent();
                        if (replyFeed.getReply() == null) {
                            tvOperaion.setText(R.string.app_fans_dynamic_interaction_message_comment_delete);
                        } else {
                            // With a parent reply the text is built from three colored spans: the
                            // reply label, "@" plus the parent's show name, then ":" and the reply
                            // text.
                            if (replyFeed.getParentReply() == null) {
                                tvOperaion.setText(replyFeed.getReply().getContent());
                            } else {
                                //label: @name:content
                                SpannableTextBuilder.of(tvOperaion)
                                        .append(getString(R.string.app_activity_dynamic_detail_reply))
                                        .setColor(Color.parseColor("#333333"))
                                        .append("@" + replyFeed.getParentReply().getUser().getShowName())
                                        .setColor(Color.parseColor("#B4A1F7"))
                                        .append(":" + replyFeed.getReply().getContent())
                                        .setColor(Color.parseColor("#333333"))
                                        .build();
                            }
                        }
                        break;
                }
                if (content != null) {
                    // Type 0 shows the first image as a 38 dp square cover, or the text when there
                    // are no images; 1 shows a frame of the video with a play icon; 2 shows the
                    // audio length.
                    switch (content.getType()) {
                        case 0:
                            if (content.getImages().length > 0) {
                                helper.setGone(R.id.rrv_cover, false);
                                ImageLoader.getInstance().loadResized(MessageInteractionActivity.this,
                                        content.getImages()[0].getUrl(),
                                        helper.getView(R.id.iv_cover),
                                        0, DensityUtils.dpToPx(38.0F), DensityUtils.dpToPx(38.0F), null);
                            } else {
                                helper.setGone(R.id.tv_dynamic_txt, false);
                                helper.setText(R.id.tv_dynamic_txt, content.getContent());
                            }

                            break;
                        case 1:
                            if (content.getVideo() != null) {
                                helper.setGone(R.id.rrv_cover, false);
                                helper.setGone(R.id.iv_video, false);
                                ImageLoader.getInstance().loadFrame(MessageInteractionActivity.this,
                                        content.getVideo().getUrl(),
                                        helper.getView(R.id.iv_cover),
                                        0, null);
                            }

                            break;
                        case 2:
                            if (content.getAudio() != null) {
                                helper.setGone(R.id.tv_dynamic_voice, false);
                                // Duration in ms becomes whole seconds: 65400 / 1000 = 65.
                                helper.setText(R.id.tv_dynamic_voice, StringFormatter.format(getString(R.string.app_activity_dynamic_list_voice_time), content.getAudio().getDuration() / 1000L));
                            }
                            break;

                    }
                } else {
                    helper.setGone(R.id.tv_dynamic_txt, false);
                    helper.setText(R.id.tv_dynamic_txt, R.string.app_fans_dynamic_interaction_message_dynamic_delete);
                }
            }
        }).addChildClickViewIds(R.id.clv_avatar);
        adapter.setOnItemChildClickListener(((itemAdapter, view, position) -> onAvatarClick(itemAdapter, view, position)));
        adapter.setOnItemClickListener((itemAdapter, view, position) -> onItemClick(itemAdapter, view, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        loadPage(null);
        loadNoticeStatus();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Cleared first so a failed refresh does not leave an old cursor to load more from.
        nextCursor = null;
        loadPage(null);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // If no non-empty page has loaded yet, nextCursor is null and this reloads the first page,
        // replacing the list.
        loadPage(nextCursor);
    }

    private void onAvatarClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Reads the item from the typed adapter field, since the parameter is a wildcard.
        UserEvent userEvent = this.adapter.getItem(position);
        //跳转到用户个人页
        AppNavigator.getInstance().openUserHome(this, userEvent.getUser().getUserId());
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        UserEvent userEvent = this.adapter.getItem(position);
        // A row whose moment is null does nothing when tapped.
        switch (userEvent.getKind()) {
            case 0:
                ContentFeed contentFeed = (ContentFeed) userEvent;
                if (contentFeed.getContent() != null) {
                    AppNavigator.getInstance().toDynamicDetail(this, contentFeed.getContent().getId(), false);
                }
                break;
            case 1:
                CommentFeed commentFeed = (CommentFeed) userEvent;
                if (commentFeed.getContent() != null) {
                    AppNavigator.getInstance().toDynamicDetail(this, commentFeed.getContent().getId(), false);
                }
                break;
            case 2:
                CommentReplyFeed commentReplyFeed = (CommentReplyFeed) userEvent;
                if (commentReplyFeed.getContent() != null) {
                    AppNavigator.getInstance().toDynamicDetail(this, commentReplyFeed.getContent().getId(), false);
                }
                break;
            case 3:
                ReplyFeed replyFeed = (ReplyFeed) userEvent;
                if (replyFeed.getContent() != null) {
                    AppNavigator.getInstance().toDynamicDetail(this, replyFeed.getContent().getId(), false);
                }
                break;
        }

    }

    public final void loadPage(Long cursor) {
        // Requests up to 20 events from the cursor. doFinally runs after success, error or
        // disposal, AutoDispose ends the subscription at ON_DESTROY, and errors go to the Logger.
        MomentProxy.getInstance().resolveInteractiveAsync(cursor, 20)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> finishLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> onPageLoaded(cursor, list), ServiceLocator.get(Logger.class)::error);
    }

    private void finishLoading() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The empty view is set once, after the first load ends, so it does not show while the
        // first request is pending.
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_systom_notice_empty);
        }
    }

    private void onPageLoaded(Long cursor, List<UserEvent> list) throws Exception {
        // A null cursor means a first page or a refresh, so the list is replaced; any other cursor
        // appends.
        if (cursor == null) {
            adapter.setList(list);
        } else {
            adapter.addData(list);
        }
        int listCount = list.size();
        // Fewer than 20 items ends paging; exactly 20 allows one more request, which may return
        // none. Example: 20 items set the cursor to the 20th item's time, and a next page of 7
        // sets no-more-data.
        refreshLayout.setNoMoreData(listCount < 20);
        // An empty page leaves nextCursor as it was.
        if (listCount > 0) {
            nextCursor = list.get(listCount - 1).getTime();
        }
    }

    /**
     * 清除列表内容(清除互动消息)
     */
    public void onClearClick(View v) {
        clearAllMessages();
    }

    /**
     * Deletes the stored interactions (which clears the badge), then empties the list. The
     * returned Boolean is not checked.
     */
    public final void clearAllMessages() {
        MomentProxy.getInstance().hasUnreadFlagAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(b -> clearList(b), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The flag value is not read; the list is emptied whenever the call succeeds, and on error it
     * is left as it is.
     */
    private void clearList(Boolean b) throws Exception {
        adapter.setList(new ArrayList<>());
    }

    public final void loadNoticeStatus() {
        MomentProxy.getInstance().hasUnreadFlag()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }
}
