/*
 * Shows a paged list of notice messages from NotifyManager and routes taps on links inside each
 * message to other screens. The first page of 20 is requested after the first layout pass sets
 * maxTextWidth. Later pages are requested from the scroll listener, with lastId as the page
 * marker. The loading and noMoreData flags are shared by the scroll listener, loadPage and
 * onPageLoaded, and they stop overlapping requests and any requests after the last page. Each
 * row's content goes to a RichTextView with this activity as its listener, so the on...Click
 * methods below receive link taps, and most of them open a screen through AppNavigator. The clear
 * icon asks for confirmation, waits for NotifyManager.getUnreadCount to emit, and then empties the
 * list.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.RoleBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import app.util.DensityUtils;
import text.StringFormatter;

import java.util.Calendar;
import java.util.List;

import app.user2.MainRepository;
import app.user2.NotifyManager;
import app.user2.SelfRepository;
import app.model2.TimedNameRecord;
import app.model2.FamilyDetail;

import app.navigation.AppNavigator;

import richtext.RichTextView;

import app.api.StartStopCallback;
import app.api.Logger;

import app.inject.ServiceLocator;
import app.ui.usertask.UserSignHelper;

import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

public class MessageNoticeActivity extends BaseActivity implements RichTextView.RichTextListener {

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * Stays 0 until the first global layout. The scroll listener ignores events while it is 0 or
     * less, so no scroll-driven load can start before the width is known.
     */
    public int maxTextWidth;

    public CustomActionBar actionBar;
    public RecyclerView recyclerView;
    public BaseRadioAdapter<TimedNameRecord, BaseViewHolder> adapter;

    /**
     * Id of the last item of the most recent non-empty page. Null means no page has loaded yet,
     * and loadPage(null) makes onPageLoaded replace the list instead of appending to it.
     */
    public Long lastId = null;
    /**
     * True while a page request is in flight. It is cleared in doFinally, so success, error and
     * disposal all reset it.
     */
    public boolean loading;
    /**
     * Set once a page returns fewer than 20 items. This class never resets it, so scrolling
     * requests no further pages after that.
     */
    public boolean noMoreData;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_message_notice;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        recyclerView = findViewById(R.id.rv_notice);
        // The right-hand icon opens the clear confirmation through onClearClick.
        actionBar.showRightIcon(getString(R.string.app_message_notice), R.mipmap.app_clear_notice_message_black, this::onClearClick);
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_clear));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        initRecyclerView();
    }

    public void onClearClick(View v) {
        showClearDialog();
    }

    public final void initRecyclerView() {
        // The third argument reverses the layout order. Positions used below, such as
        // findLastVisibleItemPosition, are still adapter positions.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips loading before the text width is known, while a request is already
                // running, or after the last page has arrived.
                if (maxTextWidth <= 0 || loading || noMoreData) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                int lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Returns -1 when no item is visible, for example while the list is empty.
                if (lastVisiblePos == -1) {
                    return;
                }
                // For example, with 20 items and last visible position 18, 20 - 18 = 2, so the
                // next page after lastId is requested. At position 17 the gap is 3, and nothing
                // loads.
                if (adapter.getData().size() - lastVisiblePos <= 2) {
                    loadPage(lastId);
                }
            }
        });
        adapter = new BaseRadioAdapter<TimedNameRecord, BaseViewHolder>(R.layout.app_item_msg_notice) {
            @Override
            public void convert(BaseViewHolder helper, TimedNameRecord item) {
                // Calendar.getInstance uses the device's default time zone, so the shown time is
                // local.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.getTime());
                // Calendar.MONTH is zero-based, hence the + 1. For example, 5 March at 09:07 is
                // shown as "03-05 09:07".
                helper.setText(R.id.tv_time, StringFormatter.format("%02d-%02d %02d:%02d", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
                TextView textView = helper.getView(R.id.tv_msg_notice_content);
                // Caps each message at the width computed in the global layout callback.
                textView.setMaxWidth(maxTextWidth);
                textView.setTextColor(getResources().getColor(R.color.app_color_white));
                // The RichTextView gets the text view, the item's content and this activity as its
                // RichTextListener, so link taps come back to the callbacks below.
                new RichTextView(textView, item.getContent(), MessageNoticeActivity.this);
            }
        };
        recyclerView.setAdapter(adapter);
        // Shown by the adapter whenever it holds no items, including before the first page
        // arrives.
        adapter.setEmptyView(R.layout.app_systom_notice_empty);
        // The first page is loaded once the list width, and so the text width limit, is known
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the width is computed, and the first page requested, only once.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Subtracts 72 dp and 48 dp from the list width. For example, a 1080 px list at
                // density 3 gives 1080 - 216 - 144 = 720 px.
                maxTextWidth = recyclerView.getWidth() - DensityUtils.dpToPx(72.0F) - DensityUtils.dpToPx(48.0F);
                loadPage(lastId);
            }
        });
    }

    public final void showClearDialog() {
        // The dialog only opens when at least one notice is listed; otherwise the tap does
        // nothing.
        if (adapter.getData().size() > 0) {
            CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(this);
            commonWhiteDialog.setTitleText(getString(R.string.app_apply_member_clear_msg));
            commonWhiteDialog.setContentText(getString(R.string.app_msg_notice_sure_clear_msg));
            commonWhiteDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    // Paired with the onStart in stopLoading, which runs through doFinally on
                    // success, error or disposal.
                    ServiceLocator.get(StartStopCallback.class).onStop();
                    // On success, clearNotices runs and ignores the emitted count. On error,
                    // Logger.error receives the throwable and the list stays as it is.
                    NotifyManager.getInstance()
                            .getUnreadCount()
                            .observeOn(SchedulerProvider.mainThread())
                            .doFinally(MessageNoticeActivity.this::stopLoading)
                            .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(MessageNoticeActivity.this)))
                            .subscribe(MessageNoticeActivity.this::clearNotices, ServiceLocator.get(Logger.class)::error);
                    // The dialog closes at once, while the request keeps running in the
                    // background.
                    dialog.dismiss();
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
            commonWhiteDialog.show();
        }
    }

    /**
     * A null pageMarker requests the first page. The page size of 20 must match the check in
     * onPageLoaded that detects the last page.
     */
    public final void loadPage(Long pageMarker) {
        // Drops extra calls while a request is running, since onScrolled can fire many times
        // during one fling.
        if (loading) {
            return;
        }
        loading = true;
        // pageMarker is captured in the success lambda so onPageLoaded can tell a first page
        // (replace) from a later page (append).
        NotifyManager.getInstance()
                .loadNotifyList(pageMarker, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(MessageNoticeActivity.this::finishLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(items -> onPageLoaded(pageMarker, items), ServiceLocator.get(Logger.class)::error);
    }

    private void stopLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    private void finishLoading() throws Exception {
        loading = false;
    }

    /**
     * Example: a first page of 20 replaces the list, lastId becomes the 20th item's id, and
     * noMoreData stays false. A next page of 7 is appended, lastId moves to its last item, and
     * noMoreData becomes true. An empty page leaves lastId unchanged and sets noMoreData.
     */
    private void onPageLoaded(Long pageMarker, List<TimedNameRecord> notices) throws Exception {
        if (pageMarker == null) {
            adapter.setList(notices);
        } else {
            adapter.addData(notices);
        }
        if (!notices.isEmpty()) {
            this.lastId = notices.get(notices.size() - 1).getId();
        }
        if (notices.size() < 20) {
            noMoreData = true;
        }
    }

    /**
     * Empties the adapter's list in place, then notifies removal of the old row count. That count
     * must be read before clear() or the notification would cover zero rows.
     */
    private void clearNotices(Integer result) throws Exception {
        int count = adapter.getData().size();
        adapter.getData().clear();
        adapter.notifyItemRangeRemoved(0, count);
    }

    @Override
    public void onIncomeStatementClick() {
        AppNavigator.getInstance().toCoinDetailLiaobi(this);
    }

    @Override
    public void onUserHomeClick(long userId) {
        AppNavigator.getInstance().openUserHome(this, userId);
    }

    @Override
    public void onPlainLinkClick() {
    }

    @Override
    public void onAuthenticationClick() {
        AppNavigator.getInstance().toMyAuthentication(this);
    }

    @Override
    public void onUserTaskClick() {
        AppNavigator.getInstance().toUserTask(this);
    }

    @Override
    public void onEditInformationClick() {
        AppNavigator.getInstance().toEditInformation(this);
    }

    @Override
    public void onUrlClick(String url) {
        AppNavigator.getInstance().openUrl(this, url);
    }

    @Override
    public void onDynamicReleaseClick() {
        AppNavigator.getInstance().toDynamicRelease(this);
    }

    @Override
    public void onAlbumEditClick() {
        // Does nothing when SelfRepository has no self info loaded yet.
        SelfInfo.SelfInfoData selfInfoData = SelfRepository.getInstance().getSelfInfo();
        if (selfInfoData != null) {
            AppNavigator.getInstance().toUserAlbumEdit(this, selfInfoData.getAlbum());
        }
    }

    @Override
    public void onInertLinkClick() {
    }

    @Override
    public void onFamilyApplyClick(long id) {
        // Looks up the user's role in the family first. The subscription is bound to ON_DESTROY,
        // so the result can still arrive after the activity is stopped.
        MainRepository.getInstance()
                .fetchRoleInfo(id)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                                this,
                                Lifecycle.Event.ON_DESTROY
                        )
                ))
                .subscribe(rb -> onFamilyRoleLoaded(id, rb),
                        ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Example: a null role shows the "quit family" message, role 2 shows the "no authority"
     * message, and any other role (such as 1) opens the apply list for this family id.
     */
    private void onFamilyRoleLoaded(long id, RoleBean rb) throws Exception {
        if (rb.getRole() == null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_family_quited);
            return;
        }
        if (rb.getRole() == 2) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_family_apply_no_authority);
            return;
        }
        AppNavigator.getInstance().toFamilyApplyList(this, id);
    }

    @Override
    public void onCharmLevelClick() {
        AppNavigator.getInstance().toMyLevel(this, 1);
    }

    @Override
    public void onFamilyChatClick(long id) {
        // Loads the family detail first, bound to ON_DESTROY like onFamilyApplyClick, so the chat
        // can open with the family's avatar.
        MainRepository.getInstance()
                .loadFamilyDetailPage(id)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(
                        AndroidLifecycleScopeProvider.from(
                                this,
                                Lifecycle.Event.ON_DESTROY
                        )
                ))
                .subscribe(family -> onFamilyInfoLoaded(id, family),
                        ServiceLocator.get(Logger.class)::error);
    }

    private void onFamilyInfoLoaded(long id, FamilyDetail family) throws Exception {
        // A null self entry in the detail is treated as the user no longer being in the family,
        // and no chat is opened.
        if (family.getSelfInfo() == null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_family_quited);
            return;
        }
        AppNavigator.getInstance().toFamilyChat(this, id, family.getAvatarUrl());
    }

    @Override
    public void onWebPageClick(String title, String url) {
        AppNavigator.getInstance().toWebWithTitle(this, title, url);
    }

    @Override
    public void onVoiceIdentifyClick() {
        AppNavigator.getInstance().toVoiceIdentify(this);
    }

    @Override
    public void onMyLevelClick() {
        AppNavigator.getInstance().toMyLevel(this, 0);
    }

    @Override
    public void onTaskActionClick(int taskId) {
        UserSignHelper.getInstance().handleTaskAction(this, taskId);
    }

    @Override
    public void onHomeFamilyClick() {
        AppNavigator.getInstance().toHomeFamily(this);
    }

    /**
     * Differs from onPrivateChatClick only in the boolean passed to toPrivateChat.
     */
    @Override
    public void onPrivateChatFlaggedClick(long userId) {
        AppNavigator.getInstance().toPrivateChat(this, userId, true);
    }

    @Override
    public void onVideoMatchClick() {
        AppNavigator.getInstance().toVideoMatch(this, false);
    }

    @Override
    public void onVoiceMatchClick() {
        AppNavigator.getInstance().toVoiceMatch(this, false);
    }

    @Override
    public void onPrivateChatClick(long userId) {
        AppNavigator.getInstance().toPrivateChat(this, userId, false);
    }

    @Override
    public void onMyVipClick() {
        AppNavigator.getInstance().toMyVip(this);
    }

    @Override
    public void onVisitorListClick() {
        AppNavigator.getInstance().toMyVisitorList(this);
    }

    @Override
    public void onModifySignClick() {
        // Returns silently when no self user is loaded. Otherwise it opens the common edit screen
        // titled for the signature and passes the user's current sign value.
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser == null) {
            return;
        }
        AppNavigator.getInstance().toModifyCommonInfo(
                this,
                1,
                Utils.getApp().getString(R.string.app_mine_modify_sign_title),
                selfUser.getSign()
        );
    }

    @Override
    public void onIdleLinkClick() {
    }

    @Override
    public void onMatchLinkClick(long matchId, String reason) {
    }

    @Override
    public void onFamilyDetailClick(long id) {
        AppNavigator.getInstance().toFamilyDetail(this, id);
    }

    @Override
    public void onRealAuthenticationClick() {
        AppNavigator.getInstance().toMyRealAuthentication(this);
    }

    @Override
    public void onMainTabClick() {
        AppNavigator.getInstance().toMainTab(this, 0);
    }

    @Override
    public void onViolationUserListClick() {
        AppNavigator.getInstance().toViolationUserList(this);
    }

    @Override
    public void onRechargeClick() {
        AppNavigator.getInstance().toRecharge(this, null);
    }
}
