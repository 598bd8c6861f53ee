/*
 * Lets the user pick people from a paged list of followed users and sends each of them a shared
 * card, either for a person's home page or for a party. initBeforeView reads the share type and
 * content from the launch extras or saved state, and for a person share it also starts loading
 * that user. initWindow builds the list and loads the first page. Refresh and load-more call
 * loadFriends, and showFriends replaces or appends the results using lastUserId as the page
 * cursor. Item taps toggle ids in selectedUserIds; the share tap sends one IM rich-text message to
 * each selected user in turn and closes the screen once every send has succeeded.
 */
package com.evdarex.sliao.ui.common;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoIMSystemTipRichTextNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;
import app.inject.ServiceLocator;
import app.api.Logger;
import app.common.CacheKeys;
import app.error2.CodedException;
import app.navigation.AppNavigator;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.user2.ConfigManager;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import dispose.AutoDisposeHelper;
import io.reactivex.Observable;
import io.reactivex.Single;
import schedulers.SchedulerProvider;
import share.PartyShareData;
import share.PersonShareData;
import startup.AppInitializer;
import app.util.DensityUtils;
import app.util.ImageLoader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享好友界面
 */
public class CommonShareFriendsActivity extends BaseActivity {
    public static final String typeKey = CommonShareFriendsActivity.class.getName() + ".type";
    public static final String contentKey = CommonShareFriendsActivity.class.getName() + ".content";

    /**
     * 分享类型：0 为个人，其他为部落
     */
    public int shareType;
    /**
     * Only one of these two is filled, chosen by shareType.
     */
    public PersonShareData shareContent;
    public PartyShareData roomShareContent;

    /**
     * Stays null if no self info is cached, and is then passed to getFocuses as null.
     */
    public Long selfUserId;
    /**
     * 分页游标：上一页最后一个用户的 id
     */
    public Long lastUserId;
    public TUser targetUser;
    /**
     * Ids of the checked users in the order they were tapped; convert reads this list to draw the
     * check mark.
     */
    public final List<Long> selectedUserIds = new ArrayList<>();


    public ImageView returnButton;
    public TextView myPartyView;
    public RecyclerView peopleList;
    public SmartRefreshLayout refreshLayout;
    /**
     * A page shorter than this marks the list as having no more data.
     */
    public final int pageSize = 20;
    public BaseRadioAdapter<TUser, BaseViewHolder> friendsAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_common_share_friends;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }

        shareType = bundle.getInt(typeKey);
        // A person share also loads that user in the background; the result is only passed on to
        // shareToPerson.
        if (shareType == 0) {
            shareContent = bundle.getParcelable(contentKey);
            if (shareContent != null) {
                loadTargetUser(shareContent.getUserId());
            }
        } else {
            roomShareContent = bundle.getParcelable(contentKey);
        }

        final SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
        if (selfInfo != null) {
            selfUserId = selfInfo.getUserId();
        }
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        returnButton = findViewById(R.id.iv_return);
        myPartyView = findViewById(R.id.tv_my_party);
        peopleList = findViewById(R.id.rv_people);
        refreshLayout = findViewById(R.id.srl_refresh);
        returnButton.setOnClickListener(this::onReturnClick);
        myPartyView.setOnClickListener(this::onShareClick);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        peopleList.setLayoutManager(linearLayoutManager);
        (friendsAdapter = new BaseRadioAdapter<TUser, BaseViewHolder>(R.layout.app_item_find_share_friends) {
            @Override
            public void convert(BaseViewHolder holder, TUser item) {
                ImageLoader.getInstance().load(CommonShareFriendsActivity.this, item.getPortrait(),
                        holder.getView(R.id.iv_user_header), R.mipmap.app_tx_moren, DensityUtils.dpToPx(52.0F), DensityUtils.dpToPx(52.0F), null);
                holder.setText(R.id.tv_user_name, item.getNickName());
                // The check mark is drawn from selectedUserIds, so selections survive view
                // recycling and appended pages.
                holder.getView(R.id.iv_select).setSelected(selectedUserIds.contains(item.getUserId()));
                ImageLoader.getInstance().loadResource(getContext(), IconResources.getInstance().getCharmIcon(item.getCharmLvl()), (ImageView) holder.getView(R.id.iv_charmc_level), null);
                ImageLoader.getInstance().loadResource(getContext(), IconResources.getInstance().getVipIcon(item.getLevel()), (ImageView) holder.getView(R.id.iv_wealth_level), null);
            }
        }).addChildClickViewIds(R.id.ll_select, R.id.iv_user_header);
        friendsAdapter.setOnItemChildClickListener(this::onItemChildClick);
        peopleList.setAdapter(friendsAdapter);

        // A null cursor makes showFriends replace the adapter data with the first page.
        lastUserId = null;
        loadFriends(null);
    }

    private void setTargetUser(TUser targetUser) throws Exception {
        this.targetUser = targetUser;
    }

    /**
     * 结束刷新或加载更多，列表为空时显示空布局
     */
    private void finishRefresh() throws Exception {
        // doFinally runs after showFriends, which may already have set lastUserId, so the layout's
        // own loading state decides which one to finish.
        if (!refreshLayout.isLoading()) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // The empty layout is set when the list shows no rows after a load finishes.
        if (friendsAdapter.getRecyclerView() == null || friendsAdapter.getRecyclerView().getChildCount() == 0) {
            friendsAdapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }

    private void onReturnClick(View view) {
        finish();
    }

    private void onShareClick(View view) {
        // Sharing with nobody shows a toast and sends nothing.
        if (selectedUserIds.size() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_share_people);
            return;
        }
        if (shareType == 0) {
            shareToPerson(selectedUserIds, targetUser, shareContent.getId(), shareContent.getTitle(), shareContent.getContent());
        } else {
            shareToParty(selectedUserIds, roomShareContent.getId(), roomShareContent.getTitle(), roomShareContent.getContent());
        }

    }

    /**
     * 下拉加载
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        // Both lines run on the main thread before the async result is delivered there, so the
        // cursor is already null when showFriends runs and the list is replaced rather than
        // appended.
        loadFriends(null);
        lastUserId = null;
    }

    /**
     * 上拉加载
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadFriends(lastUserId);
    }


    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The icon is toggled in place instead of rebinding the item. Unchecking removes the first
        // matching id and returns.
        final TUser data = (TUser) adapter.getItem(position);
        if (view.getId() == R.id.ll_select) {
            View imageView = view.findViewById(R.id.iv_select);
            if (imageView.isSelected()) {
                imageView.setSelected(false);
                for (int i = 0; i < selectedUserIds.size(); i++) {
                    if (selectedUserIds.get(i) == data.getUserId()) {
                        selectedUserIds.remove(i);
                        return;
                    }
                }
            } else {
                imageView.setSelected(true);
                selectedUserIds.add(data.getUserId());
            }
        } else if (view.getId() == R.id.iv_user_header) {
            AppNavigator.getInstance().openUserHome(CommonShareFriendsActivity.this, data.getUserId());
        }
    }

    /**
     * 根据id加载个人信息
     */
    public final void loadTargetUser(Long userId) {
        UserInfoRepository.getInstance().getUser(userId)
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonShareFriendsActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::setTargetUser, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 加载好友
     */
    public final void loadFriends(Long userId) {
        // Uses the followed-users query with the cursor and pageSize. doFinally runs after success
        // or error, so the refresh or load-more indicator always stops.
        UserInfoRepository.getInstance().getFocuses(selfUserId, userId, pageSize)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishRefresh)
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonShareFriendsActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showFriends, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * 显示好友
     */
    public final void showFriends(List<TUser> items) {
        // Example: with pageSize 20, a full page of 20 sets the cursor to the 20th user's id for
        // the next request. A page of 12 marks the list as ending and leaves the cursor unchanged.
        if (lastUserId == null) {
            friendsAdapter.setNewData(items);
        } else {
            friendsAdapter.addData(items);
        }
        if (items.size() < pageSize) {
            refreshLayout.setNoMoreData(true);
        } else {
            TUser user = items.get(pageSize - 1);
            lastUserId = user.getUserId();
        }
    }


    /**
     * 分享好友: each receiver gets the user's card, linked to the user's home page.
     */
    public final void shareToPerson(List<Long> receivers, TUser targetUser, long userId, String title, String context) {
        // Only the id goes into the link; targetUser is not used in the card.
        sendCards(receivers, "app://user_home?id=" + userId, title, context);
    }

    /**
     * 分享部落: each receiver gets the party's card, linked to its detail page.
     */
    public final void shareToParty(List<Long> receivers, long id, String title, String context) {
        sendCards(receivers, "app://family_detail?id=" + id, title, context);
    }

    /**
     * Sends the card to each receiver as an IM rich-text message (type 1000015, the rich text the
     * chat shows): the title linked to the shared page, then the text. Closes once all are sent.
     */
    public final void sendCards(List<Long> receivers, String link, String title, String context) {
        MoLiaoIMSystemTipRichTextNotify.Data data = new MoLiaoIMSystemTipRichTextNotify.Data();
        // The title and text are HTML-escaped so characters such as < or & show as text. A null
        // title becomes empty, and an empty text drops the line break as well.
        String card = "<a href=\"" + link + "\">" + TextUtils.htmlEncode(title == null ? "" : title) + "</a>";
        data.setContent(getString(R.string.app_common_share_card, card)
                + (TextUtils.isEmpty(context) ? "" : "<br/>" + TextUtils.htmlEncode(context)));
        MoLiaoIMSystemTipRichTextNotify notify = new MoLiaoIMSystemTipRichTextNotify();
        notify.setType(1000015);
        notify.setTime(ConfigManager.getInstance().getServerTime());
        notify.setData(data);
        // The same payload bytes are reused for every receiver.
        byte[] bytes = new Gson().toJson(notify).getBytes(StandardCharsets.UTF_8);
        // A copy of the receivers is sent one at a time, in selection order. The first failure
        // stops the chain and is logged, which leaves the screen open; taps during sending do not
        // change the copy.
        Observable.fromIterable(new ArrayList<>(receivers))
                .concatMapSingle(receiver -> sendCard(receiver, bytes, title))
                .toList()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bindLifecycle(AndroidLifecycleScopeProvider.from(CommonShareFriendsActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(sent -> {
                    ServiceLocator.get(Logger.class).showShort(R.string.app_common_share_sent);
                    finish();
                }, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Sends one card to one receiver as a one-to-one IM message; title is its push title.
     */
    public final Single<Boolean> sendCard(long receiver, byte[] card, String title) {
        // Turns the callback-based IM send into a Single. Success emits TRUE, and an IM error
        // becomes a CodedException carrying its code and description. The receiver id is turned
        // into an IM user code first.
        return Single.create(emitter -> AppInitializer.getInstance().getDialogHandler().sendMessage(
                V2TIMManager.getMessageManager().createCustomMessage(card), CacheKeys.buildUserCode(receiver), title,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        emitter.onSuccess(Boolean.TRUE);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emitter.onError(new CodedException(code, desc));
                    }
                }));
    }

    /************** Activity通用接口 ****************/

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys that initBeforeView reads, storing the content under the single key that
        // shareType selects.
        outState.putInt(typeKey, shareType);
        if (shareType == 0) {
            outState.putParcelable(contentKey, shareContent);

        } else {
            outState.putParcelable(contentKey, roomShareContent);
        }
    }
}
