package app.user2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.mine.beans.RandomNicknameBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftBagBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.GiftShopBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans.StatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.PriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RandomVideoMatchUserBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.RoleBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ResetPriceConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.StateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanStateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindCodeListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.HaveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.PurchaseBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.video.beans.MyBean;
import com.evdarex.datacenter.proxy.beans.MoLiaoUserTagsBean;
import com.evdarex.datacenter.repository.beans.MoLiaoGetResLikeStatusParamBean;
import com.evdarex.datacenter.repository.beans.MoLiaoInvitationIncomeDetailBean;

import com.google.gson.Gson;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.chatsetting.ChatSettingApi;
import api.video.VideoApi;
import app.base.BaseApi;
import app.conversation2.ConversationManager;
import app.data.InvitationBindInfo;
import app.hall.HallApi;
import app.holder.MessageTasksChangedEvent;
import app.holder.GiftSentEvent;
import app.holder.UserInfoTasksChangedEvent;
import app.holder.TaskChangedEvent;
import app.holder.TaskListEvent;
import app.holder.MoLiaoTaskChangedEvent;
import app.holder.FamilyInfoEvent;
import org.greenrobot.eventbus.Subscribe;
import app.holder.BooleanHolder;
import app.holder.AlwaysServiceOpenedChangedEvent;
import app.holder.MoLiaoConfigChangedEvent;
import app.holder.MoLiaoDicsChangedEvent;
import app.holder.LogoutEvent;
import app.holder.HeartbeatEvent;
import app.holder.NewVisitorEvent;
import app.store.NewVisitorsCounter;
import app.holder.ConversationsEvent;
import app.holder.ConversationTotalUnreadNumChangedEvent;
import app.holder.GreetConversationsEvent;
import app.holder.ItemListHolder;
import app.holder.CustomConversationsEvent;
import app.store.AppInfoCache;
import app.hall.like.HallLikeApi;
import app.heartbeat.HeartbeatApi;
import app.http.RequestBuilder;
import app.inject.ServiceLocator;
import app.model2.ChatMessage;
import app.model2.CheckedNameList;
import app.model2.FamilyApplyList;
import app.model2.ContactList;
import app.model2.ExchangeShopItem;
import app.model2.FamilyList;
import app.model2.IntPair;
import app.model2.IntimacyList;
import app.model2.LevelProgress;
import app.model2.MedalPage;
import app.model2.MemberList;
import app.model2.MemberListResult;
import app.model2.MutedUserList;
import app.model2.PriorityLevelItem;
import app.model2.ProductList;
import app.model2.RankList;
import app.model2.RankedUserList;
import app.model2.RelationList;
import app.model2.UserCard;
import app.model2.UserList;
import app.model2.FamilyCharmRankList;
import app.model2.FamilyWealthRankList;
import app.model2.UserProfile;
import app.model2.FamilyDetail;
import app.model2.UserTimeList;
import app.model2.VisitRecordList;
import app.report.api.ScreenshotReportApi;
import app.store.DicsCache;
import app.store.IntimacyLevelConfigCache;
import app.store.MoLiaoConfigManager;
import app.store.MoLiaoUserTagManager;
import app.store.UserSettingCache;
import app.task.CompletableTask;
import app.task.CurrentTaskItem;
import app.task.GiftBagInfo;
import app.task.RewardItem;
import app.task.TaskCompletedInfo;
import app.task.TaskItem;
import app.task.TaskManager;
import app.task.TaskOverview;
import app.task.TipInfo;
import app.upload.FileUploader;
import app.upload.MediaFile;
import app.user.sign.SignApi;

import io.reactivex.Single;

import result.ApiResult;

import dispatch.ImTaskDispatcher;

import task.PrivateRoomState;
import task.TaskBean;
import task.TaskBonus;
import task.TaskInfo;
import task.UserTaskList;

/**
 * The app's main data access: hall config, families, gifts, prices, visitors, ranks, invitations,
 * the signed-in user's flags and the local conversation lists. Remote calls go through
 * RequestBuilder, or through the tree's API wrapper where one exists for the path; local flags
 * live in memory for the session.
 */
public class MainRepository extends BaseCallManager {

    private static volatile MainRepository instance;

    public static MainRepository getInstance() {
        if (instance == null) {
            synchronized (MainRepository.class) {
                if (instance == null) {
                    instance = new MainRepository();
                    TaskManager.getInstance().addListener(instance.new TaskRelay());
                    AppInfoCache.getInstance().getClient().register(instance);
                    MoLiaoConfigManager.getInstance().getClient().register(instance);
                    DicsCache.getInstance().getClient().register(instance);
                    LoginManager.getInstance().getClient().register(instance);
                    NewVisitorsCounter.getInstance().setListener((counter, count) -> instance.getClient().post(new NewVisitorEvent(count)));
                    LoginManager.getInstance().addListener((type, event) -> instance.onVisitNotify(type));
                }
            }
        }
        return instance;
    }

    /**
     * Re-posts the task center's changes on this repository's bus, where the task views listen:
     * the featured home task, today's task cards and finished tasks.
     */
    private class TaskRelay implements TaskManager.Listener {
        @Override
        public void onTaskStateChanged(TaskOverview state) {
            setUserTaskList(toUserTaskList(state));
        }

        /** The current side task is the one the chat task bar offers. */
        @Override
        public void onCurrentTaskChanged(CurrentTaskItem current) {
            TaskBean task = null;
            if (current != null) {
                task = new TaskBean();
                task.type = current.type;
                task.name = current.title;
                task.reward = current.rewardNum;
                task.coinType = current.rewardId;
            }
            setChatTask(task);
        }

        @Override
        public void onFeaturedTaskChanged(TaskItem featured) {
            getClient().post(new TaskChangedEvent(featured));
        }

        @Override
        public void onTodayItemsChanged(List<ImTaskDispatcher> items) {
            getClient().post(new MessageTasksChangedEvent(items));
        }

        @Override
        public void onCompletableTasksChanged(List<CompletableTask> list) {
            getClient().post(new UserInfoTasksChangedEvent(list));
        }

        @Override
        public void onTaskCompleted(TaskCompletedInfo info) {
            getClient().post(info);
        }
    }

    /**
     * Starts relaying ConversationManager's lists and unread total; AppInitializer.init calls it
     * once the IM manager exists.
     */
    public void relayConversations() {
        ConversationManager.getInstance().setListener(new ConversationRelay());
    }

    /**
     * Re-posts the conversation lists on this repository's bus, where the conversation list
     * screens and the tab badge listen. Each list goes out under the event of the screen that
     * shows it: all chats (with the family group) for the message tab's list, the greet (normal)
     * list and intimacy. The unread total is also the count the female unread limit reads.
     */
    private class ConversationRelay implements ConversationManager.ConversationListener {
        @Override
        public void onAllConversationsChanged(ConversationManager manager, List<ChatMessage> conversations) {
            getClient().post(new ConversationsEvent(conversations));
            getClient().post(new CustomConversationsEvent(conversations));
        }

        @Override
        public void onUnreadCountChanged(ConversationManager manager, int unreadCount) {
            setUnreadCount(unreadCount);
            getClient().post(new ConversationTotalUnreadNumChangedEvent(unreadCount));
        }

        @Override
        public void onNormalConversationsChanged(ConversationManager manager, List<ChatMessage> conversations) {
            getClient().post(new GreetConversationsEvent(conversations));
        }

        @Override
        public void onIntimacyConversationsChanged(ConversationManager manager, List<ChatMessage> conversations) {
            getClient().post(new ItemListHolder(conversations));
        }

        /** The greetings are also the normal list, which the greet list shows. */
        @Override
        public void onPublicGroupsChanged(ConversationManager manager, List<ChatMessage> conversations) {
        }
    }

    /**
     * Re-posts the app-info and config caches' changes on this repository's bus, where the
     * screens listen.
     */
    @Subscribe
    public void onIsNewGiftChanged(BooleanHolder event) {
        getClient().post(event);
    }

    @Subscribe
    public void onAlwaysServiceOpenedChanged(AlwaysServiceOpenedChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onMoLiaoConfigChangedEvent(MoLiaoConfigChangedEvent event) {
        getClient().post(event);
    }

    @Subscribe
    public void onMoLiaoDicsChangedEvent(MoLiaoDicsChangedEvent event) {
        getClient().post(event);
    }

    /**
     * A gift sent between the two sides of a call, pushed to the login's bus; the call room listens here.
     */
    @Subscribe
    public void onGiftSent(GiftSentEvent event) {
        getClient().post(event);
    }

    /**
     * The session flags belong to the signed-in user, so logging out forgets them.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        videoTipClosedUsers.clear();
        quickWordEnabled = true;
        chatTaskClosed = false;
        refreshFlag = false;
        foregroundFlag = false;
        passwordSet = false;
        giftEntryClicked = false;
        autoSpeakUsed = false;
        signInPopupShownTime = 0;
        vipIntroHiddenTime = 0;
        intimacyGuideShownTime = 0;
        unreadCount = 0;
        voiceEnabled = false;
    }

    // Session flags. None of them is a gate: each only decides whether a tip or guide shows again.
    private final Set<Long> videoTipClosedUsers = new HashSet<>();
    private boolean quickWordEnabled = true;
    private boolean chatTaskClosed;
    private boolean refreshFlag;
    private boolean foregroundFlag;
    private boolean passwordSet;
    private boolean giftEntryClicked;
    private boolean autoSpeakUsed;
    private long signInPopupShownTime;
    private long vipIntroHiddenTime;
    private long intimacyGuideShownTime;
    private long unreadCount;

    // ---- hall config ----

    public ConfigBean getCachedHallConfig() {
        return MoLiaoConfigManager.getInstance().getConfig();
    }

    /**
     * Loads the hall config from the server and caches it.
     */
    public Single<ConfigBean> loadHallConfig() {
        return HallApi.getHallConfig().map(config -> {
            MoLiaoConfigManager.getInstance().setConfig(config);
            return config;
        });
    }

    /**
     * The cached hall config, or a fresh load when none is cached.
     */
    public Single<ConfigBean> getHallConfigOrLoad() {
        ConfigBean config = getCachedHallConfig();
        return config != null ? Single.just(config) : loadHallConfig();
    }

    public DicsBean getCachedDics() {
        return DicsCache.getInstance().getDics();
    }

    public Single<DicsBean> loadDics() {
        return BaseApi.getDics().map(dics -> {
            DicsCache.getInstance().setDics(dics);
            return dics;
        });
    }

    public LevelConfigBean getLevelConfig() {
        return IntimacyLevelConfigCache.getInstance().getLevelConfig();
    }

    /**
     * Loads the intimacy levels from the server and caches them.
     */
    public Single<LevelConfigBean> loadLevelConfig() {
        return post("/api/user/intimacy/level/config", params(), LevelConfigBean.class)
                .doOnSuccess(IntimacyLevelConfigCache.getInstance()::setLevelConfig);
    }

    public MoLiaoUserTagsBean getUserTags() {
        return MoLiaoUserTagManager.getInstance().getUserTags();
    }

    /**
     * The colour of a user tag by its name.
     */
    public String getTagColor(String name) {
        return MoLiaoUserTagManager.getInstance().getTagColor(name);
    }

    // ---- local conversation lists ----

    public List getConversations() {
        return ConversationManager.getInstance().getAllConversations();
    }

    public List<ChatMessage> getLocalMessages() {
        return ConversationManager.getInstance().getAllConversations();
    }

    public List<ChatMessage> getPendingMessages() {
        return ConversationManager.getInstance().getNormalConversations();
    }

    public List<ChatMessage> getPendingList() {
        return ConversationManager.getInstance().getAllConversations();
    }

    public List<ChatMessage> getLocalNotices() {
        return ConversationManager.getInstance().getIntimacyConversations();
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * New visitors since the count was last reset.
     */
    public int getNewVisitorCount() {
        return NewVisitorsCounter.getInstance().getCount();
    }

    /** Marks every listed conversation read in the IM service; the unread total follows. */
    public void markAllRead() {
        ConversationManager.getInstance().syncPinStates();
    }

    public void refreshChatState() {
        refreshFlag = true;
    }

    public boolean consumeRefreshFlag() {
        boolean flag = refreshFlag;
        refreshFlag = false;
        return flag;
    }

    public void flushLocalQueue() {
        refreshFlag = false;
    }

    public void setForegroundFlag(boolean foreground) {
        foregroundFlag = foreground;
    }

    /** Removes the conversation with the user from the lists and the IM service. */
    public Single<Boolean> deleteConversation(long userId) {
        return ConversationManager.getInstance().removeUserConversation(userId);
    }

    /** Pins or unpins the conversation with the user in the IM service and the lists. */
    public Single<Boolean> setUserTop(long userId, boolean top) {
        return ConversationManager.getInstance().pinUserConversationRx(userId, top);
    }

    /** The conversation list's delete, under the name its screens call: {@link #deleteConversation}. */
    public Single<Boolean> checkOnline(long userId) {
        return deleteConversation(userId);
    }

    /**
     * Whether message notifications are on for the signed-in user.
     */
    public Single<Boolean> checkNotifyOn() {
        return RequestBuilder.create().setUrl("/api/user/setting/notify_on").execute(Boolean.class);
    }

    /** A new visitor's push (1023) refreshes the new-visitor count. */
    @android.annotation.SuppressLint("CheckResult")
    public void onVisitNotify(int type) {
        if (type == 1023) {
            observeNewVisitorCount().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(),
                    e -> android.util.Log.e("MainRepository", "new visitors exception", e));
        }
    }

    /** Refreshes the new-visitor count, whose change the counter posts as a NewVisitorEvent. */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.NewVisitorsBean> observeNewVisitorCount() {
        return NewVisitorsCounter.getInstance().observeCount();
    }

    // ---- tasks ----

    public TipInfo getFloatingTask() {
        return TaskManager.getInstance().getFloatingTask();
    }

    /**
     * The task center's list as last loaded; each call also refetches it (TaskManager.getTaskState),
     * and the fresh list follows as a TaskListEvent.
     */
    public UserTaskList getUserTaskList() {
        TaskManager.getInstance().getTaskState();
        return taskList;
    }

    /** Timed tasks (period 0) are the once group, periodic ones with the sign-in the daily group, achievements the weekly group. */
    private static UserTaskList toUserTaskList(TaskOverview state) {
        UserTaskList list = new UserTaskList();
        addUserTasks(state.dailyTasks, list.onceTasks);
        addUserTasks(state.levelTasks, list.dailyTasks);
        addUserTasks(state.achieveTasks, list.weeklyTasks);
        return list;
    }

    private static void addUserTasks(List<TaskOverview.TaskStateItem> items, List<UserTaskList.UserTask> tasks) {
        for (TaskOverview.TaskStateItem item : items) {
            UserTaskList.UserTask task = new UserTaskList.UserTask();
            task.id = item.taskId;
            task.type = item.type;
            task.status = item.state;
            task.title = item.title;
            task.content = item.content;
            task.rewardText = item.rewardText;
            task.progress = item.completeValue;
            task.total = item.target;
            task.endTime = item.deadline;
            tasks.add(task);
        }
    }

    private UserTaskList taskList = new UserTaskList();

    public void setUserTaskList(UserTaskList taskList) {
        this.taskList = taskList;
        getClient().post(new TaskListEvent(taskList));
    }

    public Single<TaskBonus> fetchTaskBonus() {
        return RequestBuilder.create().setUrl("/api/user/task_v2/bonus").execute(TaskBonus.class);
    }

    public Single<PrivateRoomState> claimNewcomerAward() {
        return RequestBuilder.create().setUrl("/api/hall/daily_activity/newcomer/award").execute(PrivateRoomState.class);
    }

    /**
     * Claims the reward of one task; the task center refetches its list afterwards.
     */
    public Single<RewardItem> getTaskReward(long taskId) {
        return TaskManager.getInstance().getRewardById(taskId);
    }

    public Single<ApiResult<GiftBagInfo>> fetchNewcomerGiftBag() {
        return RequestBuilder.create().setUrl("/api/hall/daily_activity/newcomer/info").executeWithProgress(GiftBagInfo.class);
    }

    // Task views kept for the screens; the task center fills them as tasks change.
    private TaskBean chatTask;
    private TaskInfo taskInfo;

    public TaskBean getChatTask() {
        return chatTaskClosed ? null : chatTask;
    }

    public void setChatTask(TaskBean chatTask) {
        this.chatTask = chatTask;
        getClient().post(new MoLiaoTaskChangedEvent(chatTask));
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    /**
     * Today's task cards of the task center (female users only; empty otherwise).
     */
    public List<ImTaskDispatcher> getUserTasks() {
        return TaskManager.getInstance().getTodayItems();
    }

    public boolean isChatTaskClosed() {
        return chatTaskClosed;
    }

    public void closeChatTask() {
        chatTaskClosed = true;
    }

    // ---- session flags ----

    public boolean isQuickWordEnabled() {
        return quickWordEnabled;
    }

    public void setFlag(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public void markGiftEntryClicked() {
        giftEntryClicked = true;
    }

    public boolean isAudioEnabled() {
        return !giftEntryClicked;
    }

    /**
     * True the first time only: the speaker is switched on by itself once per session.
     */
    public boolean isAutoSpeakEnabledOnce() {
        boolean first = !autoSpeakUsed;
        autoSpeakUsed = true;
        return first;
    }

    public boolean isIntimacyGuideShown() {
        return intimacyGuideShownTime != 0;
    }

    public void markIntimacyGuideShown() {
        intimacyGuideShownTime = System.currentTimeMillis();
    }

    /**
     * Whether the VIP offer after a cancelled payment may show: its "don't show today" was not
     * ticked within the last day.
     */
    public boolean isSyncFresh() {
        return System.currentTimeMillis() - vipIntroHiddenTime >= 24 * 60 * 60 * 1000L;
    }

    public void markSyncTime() {
        vipIntroHiddenTime = System.currentTimeMillis();
    }

    /**
     * Whether the sign-in popup may show: it was not shown within the last day.
     */
    public boolean isSignInPopupDue() {
        return System.currentTimeMillis() - signInPopupShownTime >= 24 * 60 * 60 * 1000L;
    }

    public void markSignInPopupShown() {
        signInPopupShownTime = System.currentTimeMillis();
    }

    /**
     * The user ticked "don't remind me again" on the video call refuse tip; it stays away for a
     * day.
     */
    public void markVideoCallRefuseTipHidden() {
        UserSettingCache.getInstance().setLastNotShowVideoCallRefuseTime(System.currentTimeMillis());
    }

    /**
     * Whether the video call refuse tip may show again: a day has passed since
     * markVideoCallRefuseTipHidden.
     */
    public boolean isVideoCallRefuseTipDue() {
        return System.currentTimeMillis() - UserSettingCache.getInstance().getLastNotShowVideoCallRefuseTime()
                > 24 * 60 * 60 * 1000L;
    }

    private boolean voiceEnabled;

    /**
     * Whether the signed-in user has a voice card; the voice screen sets it.
     */
    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    public void enableVideoTip() {
        videoTipClosedUsers.clear();
    }

    public Single<Boolean> isVideoTipClosed(long userId) {
        return Single.just(videoTipClosedUsers.contains(userId));
    }

    public Single<Boolean> closeVideoTip(long userId) {
        videoTipClosedUsers.add(userId);
        return Single.just(true);
    }

    /**
     * Removes a word from the signed-in user's saved quick words; true when it was one of them.
     */
    public boolean removeOwnWord(String word) {
        return UserSettingCache.getInstance().removeCustomQuickWord(word);
    }

    /**
     * Saves a word among the signed-in user's quick words.
     */
    public void addOwnWord(String word) {
        UserSettingCache.getInstance().addCustomQuickWord(word);
    }

    // ---- chat peer ----

    public Single<TypeBean> getUserTypes(List<Long> userIds) {
        return postJson("/api/user/info/type", userIds, TypeBean.class);
    }

    public Single<BanStateBean> getBanStates(List<Long> userIds) {
        return postJson("/api/user/common/ban_state", userIds, BanStateBean.class);
    }

    public Single<BanStateBean> fetchBanState(List<Long> userIds) {
        return getBanStates(userIds);
    }

    /**
     * The intimacy at which calls with a user open; the intimacy cache loads the pair's own score
     * with it, so gates that read the cache see that score.
     */
    public Single<IntimacyBean> getIntimacy(long userId) {
        return post("/api/chat/call/intimacy", params("userId", userId), IntimacyBean.class)
                .flatMap(bean -> app.conversation2.IntimacyCache.getInstance().loadUsers(java.util.Collections.singletonList(userId)).map(list -> bean));
    }

    /**
     * Up to count quick words offered for a chat with the user.
     */
    public Single<List> getQuickWords(long userId, int count) {
        return post("/api/chat/quick_words", params("userId", userId, "count", count), List.class);
    }

    public Single<HaveBean> hasWechat(long userId) {
        return post("/api/user/wechat/have", params("userId", userId), HaveBean.class);
    }

    public Single<ViewBean> getWechatViewState(long userId) {
        return fetchViewInfo(userId);
    }

    public Single<ViewBean> fetchViewInfo(long userId) {
        return post("/api/user/wechat/view", params("userId", userId), ViewBean.class);
    }

    public Single<ApiResult<Object>> fetchInvite(long userId) {
        return postResult("/api/user/wechat/invite", params("userId", userId));
    }

    /**
     * Buys the WeChat contact of a user; paid from the own balance.
     */
    public Single<PurchaseBean> fetchPurchase(long userId) {
        return post("/api/user/wechat/purchase", params("userId", userId), PurchaseBean.class);
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean> getWechatInfo() {
        return RequestBuilder.create().setUrl("/api/user/wechat/info")
                .execute(com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean.class);
    }

    /**
     * Saves the user's WeChat id and the price others pay to see it; the server reviews the id.
     */
    public Single<ApiResult<Object>> setWechat(String wechat, long price) {
        return postResult("/api/user/wechat/set", params("wechat", wechat, "price", price));
    }

    public Single<ResetPriceConfigBean> getChatPriceConfig(long userId) {
        return ChatSettingApi.getResetPriceConfig(userId);
    }

    public Single<PriceBean> getCallPrice(long userId) {
        return post("/api/chat/call/price", params("userId", userId), PriceBean.class);
    }

    public Single<PriceBean> fetchPrice(long userId) {
        return getCallPrice(userId);
    }

    public Single<String> reportScreenshot(int type, long userId, long reportUserId, String pictureUrl) {
        return ScreenshotReportApi.reportScreenshot(type, userId, reportUserId, pictureUrl);
    }

    // ---- price settings ----

    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean> fetchChatSettingInfo() {
        return ChatSettingApi.getInfo();
    }

    public Single<? extends ApiResult> updateGeneralPrice(long price) {
        return ChatSettingApi.updateGeneralPrice(price);
    }

    public Single<? extends ApiResult> updateVoicePrice(long price) {
        return ChatSettingApi.updateVoicePrice(price);
    }

    public Single<? extends ApiResult> updateVideoPrice(long price) {
        return ChatSettingApi.updateVideoPrice(price);
    }

    public Single<? extends ApiResult> updateMatchOpen(boolean open) {
        return ChatSettingApi.updateMatch(open);
    }

    public Single<? extends ApiResult> resetMatchOpen(boolean open) {
        return ChatSettingApi.resetMatch(open);
    }

    public Single<MemberList> loadSelfPrices() {
        return post("/api/chat/setting/price_options", params("type", 0), MemberList.class);
    }

    public Single<MemberList> loadRatedPrices() {
        return post("/api/chat/setting/price_options", params("type", 2), MemberList.class);
    }

    public Single<MemberList> loadPricesWithRating() {
        return post("/api/chat/setting/price_options", params("type", 1), MemberList.class);
    }

    public Single<Boolean> loadGreetEnabled() {
        return ChatSettingApi.getGreetOpen().map(map -> Boolean.TRUE.equals(map.get("open")));
    }

    public Single<Boolean> loadOpenFlag() {
        return loadGreetEnabled();
    }

    // ---- gifts ----

    public Single<GiftBagBean> buyGift(long userId, long giftId, int num, int type) {
        return HallApi.getGiftBag(userId, giftId, num, type);
    }

    public Single<GiftShopBean> buyGiftShop(long userId, long giftId, int num, int type) {
        return HallApi.getGiftShop(userId, giftId, num, type);
    }

    /**
     * Sends a backpack gift to several users at once.
     */
    public Single<ApiResult<Object>> sendBagGiftToUsers(List<Long> userIds, long giftId, int num) {
        return postResult("/api/hall/gift/bag/multi", params("userIds", userIds, "giftId", giftId, "num", num));
    }

    /**
     * Buys and sends a gift to several users at once.
     */
    public Single<ApiResult<Object>> sendShopGiftToUsers(List<Long> userIds, long giftId, int num) {
        return postResult("/api/hall/gift/shop/multi", params("userIds", userIds, "giftId", giftId, "num", num));
    }

    /**
     * Buys and sends a gift to family members.
     */
    public Single<ApiResult<Object>> sendFamilyGift(long familyId, List<Long> userIds, long giftId, int num) {
        return postResult("/api/family/gift/send", params("familyId", familyId, "userIds", userIds, "giftId", giftId, "num", num));
    }

    /**
     * Sends the free gift of the day.
     */
    public Single<ApiResult<Object>> sendFreeGift(long userId, long giftId) {
        return postResult("/api/hall/gift/free", params("userId", userId, "giftId", giftId));
    }

    public Single<List> loadBackpack() {
        return RequestBuilder.create().setUrl("/api/user/bag/list").execute(app.model2.GiftRecord[].class)
                .map(records -> (List) new ArrayList<>(java.util.Arrays.asList(records)));
    }

    public Single<ApiResult<IntPair>> loadGiftLevel() {
        return RequestBuilder.create().setUrl("/api/hall/gift/level").executeWithProgress(IntPair.class);
    }

    public Single<LevelProgress> loadIntimacyProgress(long userId) {
        return post("/api/user/info/intimacy/progress", params("userId", userId), LevelProgress.class);
    }

    // ---- likes and heartbeats ----

    /**
     * Sends a heartbeat to the user; on success the moment lists hear of it through HeartbeatEvent.
     */
    public Single<HeartbeatBean> loadHeartbeat(long userId) {
        return HeartbeatApi.getHeartbeat(userId).doOnSuccess(bean -> getClient().post(new HeartbeatEvent(userId)));
    }

    public Single<StatusBean> fetchLikeStatusList(List<MoLiaoGetResLikeStatusParamBean> beans) {
        return HallLikeApi.getLikeStatus(beans);
    }

    public Single<? extends ApiResult> sendLike(long userId, int type, String url) {
        return HallLikeApi.addLike(userId, type, url);
    }

    // ---- visitors, block list, users ----

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean> getVisitInfo() {
        return RequestBuilder.create().setUrl("/api/user/visit/info")
                .execute(com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean.class);
    }

    public Single<UserList> getVisitorList(int pageNo, int pageSize) {
        return post("/api/user/visit/list", params("pageNo", pageNo, "pageSize", pageSize), UserList.class);
    }

    public Single<ApiResult<Object>> resetNewVisitors() {
        NewVisitorsCounter.getInstance().setCount(0);
        return postResult("/api/user/visit/reset", new HashMap<>());
    }

    /**
     * One page of the users punished for violations, newest first, in the block list's shape.
     */
    public Single<BlockListBean> loadViolationUserPage(int pageNo, int pageSize) {
        return post("/api/user/violation/list", params("pageNo", pageNo, "pageSize", pageSize), BlockListBean.class);
    }

    /**
     * One page of the users the given user stays hidden from (the stealth list), in the block
     * list's shape.
     */
    public Single<BlockListBean> getStealthList(int pageNo, int pageSize, long userId) {
        return post("/api/online/list", params("userId", userId, "pageNo", pageNo, "pageSize", pageSize), BlockListBean.class);
    }

    public Single<BlockListBean> loadBlockListPage(int pageNo, int pageSize) {
        return post("/api/user/block/list", params("pageNo", pageNo, "pageSize", pageSize), BlockListBean.class);
    }

    public Single<List<UserProfile>> loadRecommendedUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province,
                                                         String city, int pageNo, int pageSize, Boolean verifiedOnly) {
        return userPage("/api/hall/user/recommend_v2", onlineOnly, minAge, maxAge, province, city, pageNo, pageSize, verifiedOnly);
    }

    public Single<List<UserProfile>> loadRandomVoiceUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province,
                                                         String city, int pageNo, int pageSize, Boolean verifiedOnly) {
        return userPage("/api/hall/user/random_voice", onlineOnly, minAge, maxAge, province, city, pageNo, pageSize, verifiedOnly);
    }

    public Single<List<UserProfile>> loadRandomVideoUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province,
                                                         String city, int pageNo, int pageSize, Boolean verifiedOnly) {
        return userPage("/api/hall/user/random_video", onlineOnly, minAge, maxAge, province, city, pageNo, pageSize, verifiedOnly);
    }

    private Single<List<UserProfile>> userPage(String url, Boolean onlineOnly, Integer minAge, Integer maxAge, String province,
                                               String city, int pageNo, int pageSize, Boolean verifiedOnly) {
        return RequestBuilder.create().setUrl(url)
                .setParams(params("isOnline", onlineOnly, "minAge", minAge, "maxAge", maxAge, "province", province, "city", city,
                        "pageNo", pageNo, "pageSize", pageSize, "isCertified", verifiedOnly))
                .execute(UserProfile[].class)
                .map(users -> (List<UserProfile>) new ArrayList<>(java.util.Arrays.asList(users)));
    }

    public Single<List<TUser>> loadUserList(int type, int pageNo, int pageSize) {
        return RequestBuilder.create().setUrl("/api/hall/user/select")
                .setParams(params("type", type, "pageNo", pageNo, "pageSize", pageSize))
                .execute(TUser[].class)
                .map(users -> (List<TUser>) new ArrayList<>(java.util.Arrays.asList(users)));
    }

    /**
     * Up to count quick words from the server, after the signed-in user's saved words, which come
     * checked so that their rows can be swiped to delete.
     */
    public Single<CheckedNameList> loadRandomQuickWords(int count) {
        return post("/api/chat/quick_words/random", params("count", count), CheckedNameList.class).map(list -> {
            List<CheckedNameList.CheckedNameEntry> entries = new ArrayList<>();
            for (String word : UserSettingCache.getInstance().getCustomQuickWords()) {
                CheckedNameList.CheckedNameEntry entry = new CheckedNameList.CheckedNameEntry();
                entry.setName(word);
                entry.setChecked(true);
                entries.add(entry);
            }
            entries.addAll(list.getEntries());
            list.setEntries(entries);
            return list;
        });
    }

    public Single<RandomVideoMatchUserBean> fetchRandomMatchUser() {
        return RequestBuilder.create().setUrl("/api/chat/match/random_user").execute(RandomVideoMatchUserBean.class);
    }

    public Single<RandomNicknameBean> fetchRandomNickname(int sex) {
        return post("/api/user/mine/random_nickname", params("sex", sex), RandomNicknameBean.class);
    }

    // ---- ranks and guards ----

    public Single<RelationList> fetchHallWealthRank(int kind) {
        return post("/api/hall/rank/wealth", params("kind", kind), RelationList.class);
    }

    public Single<RankedUserList> fetchHallIntimacyRank(int kind) {
        return post("/api/hall/rank/intimacy", params("kind", kind), RankedUserList.class);
    }

    public Single<ContactList> fetchHallCharmRank(int kind) {
        return post("/api/hall/rank/charm", params("kind", kind), ContactList.class);
    }

    public Single<IntimacyList> fetchGuardSelf(long userId, int pageNo, int pageSize) {
        return post("/api/user/guard/list", params("userId", userId, "pageNo", pageNo, "pageSize", pageSize), IntimacyList.class);
    }

    public Single<IntimacyList> loadGuardOthersPage(int pageNo, int pageSize) {
        return post("/api/user/guard/others", params("pageNo", pageNo, "pageSize", pageSize), IntimacyList.class);
    }

    /**
     * The guard value the signed-in user holds for a user.
     */
    public Single<Long> fetchGuardValue(long userId) {
        return post("/api/user/guard/value", params("userId", userId), Long.class);
    }

    /**
     * The coins the caller still has to give to pass the user's top guard, whose level is given.
     */
    public Single<Long> fetchPayout(long userId, long levelId) {
        return post("/api/user/guard/payout", params("userId", userId, "levelId", levelId), Long.class);
    }

    public Single<MedalPage> loadMedalProgress(long userId) {
        return post("/api/user/medal/wall", params("userId", userId), MedalPage.class);
    }

    // ---- invitation and share ----

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean> fetchUserInfo() {
        return RequestBuilder.create().setUrl("/api/user/invitation/user_info")
                .execute(com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.UserInfoBean.class);
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.InfoBean> fetchInvitationInfo() {
        return RequestBuilder.create().setUrl("/api/user/invitation/info")
                .execute(com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.InfoBean.class);
    }

    public Single<BindCodeListBean> loadBindCodeList(int pageNo, int pageSize) {
        return post("/api/user/invitation/bind_list", params("pageNo", pageNo, "pageSize", pageSize), BindCodeListBean.class);
    }

    public Single<ProductList> loadIncomeRank(int pageNo, int pageSize) {
        return post("/api/user/invitation/income_rank", params("pageNo", pageNo, "pageSize", pageSize), ProductList.class);
    }

    public Single<UserTimeList> loadInvitedUsers(Long lastId, int pageSize) {
        return post("/api/user/invitation/users", params("lastId", lastId, "pageSize", pageSize), UserTimeList.class);
    }

    public Single<MoLiaoInvitationIncomeDetailBean> loadInvitationDetails(int pageNo, int pageSize) {
        return post("/api/user/invitation/income_detail", params("pageNo", pageNo, "pageSize", pageSize),
                MoLiaoInvitationIncomeDetailBean.class);
    }

    public Single<String> loadUserShareUrl() {
        return RequestBuilder.create().setUrl("/api/user/invitation/share_url").execute(String.class);
    }

    public Single<InvitationBindInfo> fetchInvitationBindInfo() {
        return RequestBuilder.create().setUrl("/api/user/invitation/bind_info").execute(InvitationBindInfo.class);
    }

    /**
     * Binds the invitation code of the user who invited the signed-in user.
     */
    public Single<Boolean> bindInvitationCode(String code) {
        return postResult("/api/user/invitation/bind", params("code", code)).map(result -> true);
    }

    /**
     * Asks for a manual bind review with a screenshot of the invitation, which the bind screen has
     * already uploaded (picturePath is its uploaded key).
     */
    public Single<Boolean> requestBindReview(int bindType, String code, String picturePath) {
        return postResult("/api/user/invitation/bind_review",
                params("bindType", bindType, "code", code, "picture", picturePath))
                .map(result -> true);
    }

    // ---- account ----

    /**
     * Asks for the signed-in account to be closed.
     */
    public Single<Boolean> closeAccount() {
        return postResult("/api/user/mine/close", new HashMap<>()).map(result -> true);
    }

    public Single<StateBean> fetchWithdrawState() {
        return RequestBuilder.create().setUrl("/api/trans/withdraw/state").execute(StateBean.class);
    }

    public Single<PrivilegesBean> fetchPrivileges() {
        return RequestBuilder.create().setUrl("/api/user/vip/privileges").execute(PrivilegesBean.class);
    }

    /**
     * Exchanges coins for an exchange item; paid from the own balance.
     */
    public Single<Boolean> exchangeForItem(long itemId) {
        return postResult("/api/user/account/exchange", params("itemId", itemId)).map(result -> true);
    }

    public Single<List<ExchangeShopItem>> loadGoodsList() {
        return RequestBuilder.create().setUrl("/api/user/account/exchange_items").execute(ExchangeShopItem[].class)
                .map(items -> (List<ExchangeShopItem>) new ArrayList<>(java.util.Arrays.asList(items)));
    }

    public Single<Boolean> hasLocalRooms() {
        return RequestBuilder.create().setUrl("/api/lantaren/has_room").execute(Boolean.class);
    }

    public Single<MemberListResult> fetchSignInInfo() {
        return RequestBuilder.create().setUrl("/api/user/sign/info").execute(MemberListResult.class);
    }

    public Single<? extends ApiResult> fetchSignIn() {
        return SignApi.signIn();
    }

    public Single<ApiResult<Object>> submitFeedbackWithImages(int type, String content, List<? extends MediaFile> files, String contact) {
        Single<List<String>> urls = files == null || files.isEmpty() ? Single.just(new ArrayList<>())
                : ServiceLocator.get(FileUploader.class).uploadFiles(files, null);
        return urls.flatMap(list -> postResult("/api/user/feedback",
                params("type", type, "content", content, "images", list, "contact", contact)));
    }

    // ---- video ----

    public Single<MyBean> loadMyVideos() {
        return VideoApi.getMyVideos();
    }

    /**
     * Deletes the own intro video at url.
     */
    public Single<Boolean> deleteVideo(String url) {
        return VideoApi.deleteVideo(url);
    }

    /**
     * Uploads the intro video file, then registers it with its length (the item's expiry, in ms).
     */
    public Single<? extends ApiResult> uploadVideo(PriorityLevelItem video, FileUploader.ProgressListener listener) {
        return ServiceLocator.get(FileUploader.class).uploadFile(video, listener)
                .flatMap(url -> VideoApi.uploadVideo(url, video.getExpiry()));
    }

    // ---- families ----

    /**
     * Uploads the cover picture, then creates the family with its address.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.CreateBean> createFamily(String name, MediaFile cover) {
        return ServiceLocator.get(FileUploader.class).uploadFile(cover, null)
                .flatMap(url -> post("/api/family/create", params("name", name, "cover", url),
                        com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.CreateBean.class));
    }

    public Single<FamilyDetail> loadFamilyDetailPage(long familyId) {
        return post("/api/family/detail", params("familyId", familyId), FamilyDetail.class);
    }

    public Single<FamilyList> loadFamilyList(int pageNo, int pageSize) {
        return post("/api/family/list", params("pageNo", pageNo, "pageSize", pageSize), FamilyList.class);
    }

    public Single<UserCard> loadSelfFamilyInfo(long familyId) {
        return post("/api/family/setting/info", params("familyId", familyId), UserCard.class);
    }

    public Single<RoleBean> fetchRoleInfo(long familyId) {
        return post("/api/family/role", params("familyId", familyId), RoleBean.class);
    }

    public Single<ApiResult<Object>> applyToFamily(long familyId) {
        return postResult("/api/family/apply", params("familyId", familyId));
    }

    public Single<ApiResult<Object>> signIn(long familyId) {
        return postResult("/api/family/sign", params("familyId", familyId));
    }

    public Single<ApiResult<Object>> quitFamily(long familyId) {
        return postResult("/api/family/quit", params("familyId", familyId));
    }

    public Single<ApiResult<Object>> fetchJoinRequests(long familyId) {
        return postResult("/api/family/visit", params("familyId", familyId));
    }

    public Single<ApiResult<Object>> dismissFamily(long familyId) {
        return postResult("/api/family/dismiss", params("familyId", familyId));
    }

    public Single<FamilyApplyList> fetchApplyList(long familyId, Long cursor, int pageSize) {
        return post("/api/family/apply/list", params("familyId", familyId, "lastId", cursor, "pageSize", pageSize), FamilyApplyList.class);
    }

    public Single<ApiResult<Boolean>> applyAgree(long familyId, List<Long> applyIds) {
        return RequestBuilder.create().setUrl("/api/family/apply/agree")
                .setParams(params("familyId", familyId, "applyIds", applyIds)).executeWithProgress(Boolean.class);
    }

    public Single<ApiResult<Boolean>> ignoreApply(long familyId, List<Long> applyIds) {
        return RequestBuilder.create().setUrl("/api/family/apply/ignore")
                .setParams(params("familyId", familyId, "applyIds", applyIds)).executeWithProgress(Boolean.class);
    }

    public Single<VisitRecordList> fetchFamilyMembers(long familyId, int pageNo, int pageSize, int sortType) {
        return post("/api/family/member/list", params("familyId", familyId, "pageNo", pageNo, "pageSize", pageSize, "sortType", sortType),
                VisitRecordList.class);
    }

    public Single<MutedUserList> loadMutedMembers(long familyId, int pageNo, int pageSize) {
        return post("/api/family/member/muted", params("familyId", familyId, "pageNo", pageNo, "pageSize", pageSize), MutedUserList.class);
    }

    /**
     * Mutes a member for duration milliseconds; 0 lifts the mute.
     */
    public Single<ApiResult<Object>> muteFamilyMember(long familyId, long userId, long duration) {
        return postResult("/api/family/member/mute", params("familyId", familyId, "userId", userId, "duration", duration));
    }

    public Single<ApiResult<Object>> kickOutMember(long familyId, long userId) {
        return postResult("/api/family/member/kick", params("familyId", familyId, "userId", userId));
    }

    public Single<ApiResult<Object>> addFamilyManager(long familyId, long userId) {
        return postResult("/api/family/manager/add", params("familyId", familyId, "userId", userId));
    }

    public Single<ApiResult<Object>> removeManager(long familyId, long userId) {
        return postResult("/api/family/manager/remove", params("familyId", familyId, "userId", userId));
    }

    public Single<ApiResult<Object>> transferFamilyOwner(long familyId, long userId) {
        return postResult("/api/family/transfer", params("familyId", familyId, "userId", userId));
    }

    /**
     * Saves the settings that are not null; a new badge picture is uploaded first.
     */
    public Single<ApiResult<Object>> saveFamilySettings(long familyId, String name, MediaFile badge, String desc, String notice,
                                                        Boolean isPublic, Boolean isProhibit, Boolean isEnter) {
        Single<String> badgeUrl = badge == null ? Single.just("") : ServiceLocator.get(FileUploader.class).uploadFile(badge, null);
        return badgeUrl.flatMap(url -> postResult("/api/family/setting/save", params("familyId", familyId, "name", name,
                "badge", badge == null ? null : url, "desc", desc,
                "notice", notice, "isPublic", isPublic, "isProhibit", isProhibit, "isEnter", isEnter)))
                // A saved name renames the family's chat; a save without a name reports nothing.
                .doOnSuccess(result -> {
                    if (name != null) {
                        getClient().post(new FamilyInfoEvent(java.util.Collections.singletonList(
                                new com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean.FamilyBean(familyId, name))));
                    }
                });
    }

    public Single<ApiResult<Object>> setFamilyOnTop(long familyId, boolean top) {
        return postResult("/api/family/setting/top", params("familyId", familyId, "top", top));
    }

    public Single<ApiResult<Object>> setFamilyNoDisturb(long familyId, boolean noDisturb) {
        return postResult("/api/family/setting/no_disturb", params("familyId", familyId, "noDisturb", noDisturb));
    }

    public Single<FamilyWealthRankList> fetchWealthRank(long familyId, int pageNo, int pageSize) {
        return post("/api/family/rank/wealth", params("familyId", familyId, "pageNo", pageNo, "pageSize", pageSize), FamilyWealthRankList.class);
    }

    public Single<FamilyCharmRankList> fetchCharmRank(long familyId, int pageNo, int pageSize) {
        return post("/api/family/rank/charm", params("familyId", familyId, "pageNo", pageNo, "pageSize", pageSize), FamilyCharmRankList.class);
    }

    public Single<RankList> fetchIntimacyRank(long familyId, int pageNo, int pageSize) {
        return post("/api/family/rank/intimacy", params("familyId", familyId, "pageNo", pageNo, "pageSize", pageSize), RankList.class);
    }

    public Single<ApiResult<Object>> enterSquare() {
        return postResult("/api/lantaren/square/enter", new HashMap<>());
    }

    // ---- request helpers ----

    /**
     * Key-value pairs to a parameter map; null values are left out.
     */
    private static HashMap<String, Object> params(Object... keyValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return params;
    }

    private static <T> Single<T> post(String url, HashMap<String, Object> params, Class<T> type) {
        return RequestBuilder.create().setUrl(url).setParams(params).execute(type);
    }

    private static <T> Single<T> postJson(String url, Object body, Class<T> type) {
        return RequestBuilder.create().setUrl(url).setJsonBody(new Gson().toJson(body)).execute(type);
    }

    private static Single<ApiResult<Object>> postResult(String url, HashMap<String, Object> params) {
        return RequestBuilder.create().setUrl(url).setParams(params).executeWithProgress(Object.class);
    }
}
