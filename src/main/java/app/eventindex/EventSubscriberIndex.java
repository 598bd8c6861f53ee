/*
 * Builds a static lookup table that tells greenrobot EventBus which handler methods each
 * subscriber class declares, so an EventBus given this index can skip scanning classes for
 * @Subscribe annotations. The static block fills subscriberInfos once, during class
 * initialization, with one SimpleSubscriberInfo per subscriber class. Each entry lists handler
 * names, the event class each handler takes and the thread it runs on. At register time EventBus
 * calls getSubscriberInfo with a class and gets either that entry or null. Entries are only
 * descriptions: the listed names and parameter types must stay in step with the real methods,
 * because they are resolved by reflection.
 */
package app.eventindex;

import app.dynamic.DynamicListPresenter;
import app.dynamic.MomentListEvents;

import com.evdarex.datacenter.event.BlackOPTEvent;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMatchTimeoutNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTPromptNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.sliao.VoiceSocialApplication;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoApplyDialog;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoCallDialog;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialog;
import com.evdarex.sliao.ui.call.model.CallDirectVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallDirectLantaRenViewModel;
import com.evdarex.sliao.ui.call.model.CallMatchViewModel;
import com.evdarex.sliao.ui.call.model.CallRobotDirectVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallRobotDirectLantaRenViewModel;
import com.evdarex.sliao.ui.call.model.CallRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallVideoRoomViewModel;
import com.evdarex.sliao.ui.call.model.CallLantaRenViewModel;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.main.ExitUnreadDialog;
import com.evdarex.sliao.ui.main.ExitUserDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.ConversationListController;
import com.evdarex.sliao.ui.message.IntimacyMessageFragment;
import com.evdarex.sliao.ui.message.ConversationListFragment;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.message.family.FamilyChatActivity;
import com.evdarex.sliao.ui.message.family.HomeFamilyActivity;
import com.evdarex.sliao.ui.message.widget.HeartTitleHelper;
import com.evdarex.sliao.ui.message.widget.UserIntimacyInfoDialog;
import com.evdarex.sliao.ui.mine.AccountSettingsActivity;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.mine.MyVipActivity;
import com.evdarex.sliao.ui.mine.MyVisitorListActivity;
import com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.user.widget.IntimacyLevelUpDialog;
import com.evdarex.sliao.ui.widget.FirstRechargeDiscountCountdownView;

import app.home.AutoGreetHolder;

import app.notify.CallDialogManager;
import app.notify.TrackingManager;
import app.notify.CallForegroundManager;
import app.notify.PromptNotifyManager;
import app.notify.ObtainGiftManager;
import app.notify.UpgradeDialogManager;
import app.notify.MessageNotifier;
import app.notify.UserTaskRewardManager;
import app.notify.RecommendVideoCallManager;
import app.notify.RoomEnterGreeter;
import app.notify.LevelUpDialogManager;
import app.notify.CertifyDialogManager;
import app.notify.InvitationRewardManager;
import app.notify.MedalDialogQueue;
import app.notify.RechargeManager;
import app.notify.ImLimitDialogs;
import app.notify.LoginManager;
import app.notify.AutoGreetStopDialogs;
import app.notify.IntimacyLevelUpManager;

import java.util.HashMap;
import java.util.Map;

import app.im.message.GroupGiftSentProvider;

import app.message.ui.VisitorListFragment;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import app.holder.LoginEvent;
import app.holder.MomentLikeEvent;
import app.holder.LogoutEvent;
import app.holder.NeedCertifyEvent;
import app.holder.NeedRealPersonEvent;
import app.holder.CallStateChangedEvent;
import app.holder.NeedUpgradeEvent;
import app.holder.FirstRemoteVideoDecodedEvent;
import app.holder.NewVisitorEvent;
import app.holder.LantaRenGiftSentEvent;
import app.holder.BannerChangedEvent;
import app.holder.VideoRoomOtherJoinedEvent;
import app.holder.NotEnoughMoneyEvent;
import app.holder.LantaRenJoinedEvent;
import app.holder.VideoRoomStateChangedEvent;
import app.holder.PaySuccessEvent;
import app.holder.LantaRenLeavedEvent;
import app.holder.PrivacyAgreedEvent;
import app.holder.CheckUpdateEvent;
import app.holder.LantaRenOtherJoinedEvent;
import app.holder.CommentCreatedEvent;
import app.holder.LantaRenStateChangedEvent;
import app.holder.QmdEvent;
import app.holder.CommentDeletedEvent;
import app.holder.RegisterEvent;
import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.ConversationUnreadEvent;
import app.holder.ChatTaskChangedEvent;
import app.holder.ReplyCreatedEvent;
import app.holder.ConversationsEvent;
import app.holder.ReplyDeletedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.holder.CustomConversationsChangedEvent;
import app.holder.CustomConversationsEvent;
import app.holder.UserIntimacyInfoMemoryCacheChangedEvent;
import app.holder.DanmakuEvent;
import app.holder.FamilyInfoChangedEvent;
import app.holder.UserIntimacyLevelUpEvent;
import app.holder.FirstRechargeDiscountDeadlineChangedEvent;
import app.holder.TaskChangedEvent;
import app.holder.NotifyAddedEvent;
import app.holder.UserOnlineEvent;
import app.holder.MatchStateChangedEvent;
import app.holder.UserOnlineInfoMemoryCacheChangedEvent;
import app.holder.GreetConversationsEvent;
import app.holder.MedalGottenEvent;
import app.holder.MessageTasksChangedEvent;
import app.holder.SelfFamilyIdChangedEvent;
import app.holder.VipChangedEvent;
import app.holder.HeartbeatEvent;
import app.holder.RecommendVideoCallStateChangedEvent;
import app.holder.SelfInfoChangedEvent;
import app.holder.ImGreetLimitedEvent;
import app.holder.ServerStateChangedEvent;
import app.holder.ImUnreadLimitedEvent;
import app.holder.TaskListChangedEvent;
import app.holder.ImVideoCallRefusedLimitedEvent;
import app.holder.UserInfoTasksChangedEvent;
import app.holder.SelfUserInfoChangedEvent;
import app.holder.InteractiveUnreadEvent;
import app.holder.MomentCreatedEvent;
import app.holder.ItemListHolder;
import app.holder.LongHolder;
import app.holder.BooleanHolder;
import app.holder.SystemNotifyUnreadNumChangedEvent;
import app.holder.AutoGreetStateChangedEvent;
import app.holder.AlwaysServiceOpenedChangedEvent;

import app.task.TaskCompletedInfo;

import app.mine.click.MineFragment;

import app.call2.FloatingCallTimer;

import app.notification.CallOrderNotifyManager;

import app.user2.CallManager;

import app.dynamic.list.HomeDynamicFragment;

import app.home.HomeFragment;

import app.home.RecommendCityFragment;

import app.chat.input.GiftDiscountController;

import app.call2.CallTimer;

import app.notice.NoticeQueue;

import app.notice2.NoticeManager;

import im.talrivex.TalriVexManager;
import app.holder.AutoGreetStateEvent;
import app.holder.FamilyInfoEvent;
import app.holder.FirstRechargeDeadlineEvent;
import app.holder.FirstRechargeDiscountDeadlineEvent;
import app.holder.GiftSentEvent;
import app.holder.IntimacyLevelUpEvent;
import app.holder.MoLiaoCallLantaRenStateChangedEvent;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent;
import app.holder.MoLiaoCallVideoRoomOtherJoinedEvent;
import app.holder.MoLiaoCallVideoRoomStateChangeEvent;
import app.holder.MoLiaoCallVideoRoomStateChangedEvent;
import app.holder.MoLiaoCallVoiceRoomOtherJoinedEvent;
import app.holder.MoLiaoCallVoiceRoomStateChangedEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.MoLiaoTaskChangedEvent;
import app.holder.MoLiaoTaskEvent;
import app.holder.RecommendVideoCallStateEvent;
import app.holder.TaskListEvent;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.holder.MoLiaoServerStateChangedEvent;
import app.holder.GreetStateChangedEvent;
import app.holder.IMGreetLimitedEvent;
import app.holder.IMUnreadLimitedEvent;
import app.holder.IMVideoCallRefusedLimitedEvent;
import app.holder.ConversationTotalUnreadNumChangedEvent;
import app.holder.LeaveRoomEvent;

/**
 * Index mapping each subscriber class to the event handler methods it declares.
 */
public class EventSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class, so a subclass of a listed class misses unless it has
     * its own entry. The field initializer must stay above the static block: Java runs static
     * initializers in source order, and if the block ran first, every addSubscriberInfo call would
     * hit a null map and throw NullPointerException during class initialization.
     */
    public static final Map<Class<?>, SubscriberInfo> subscriberInfos = new HashMap<>();

    static {

        // Every entry passes true as SimpleSubscriberInfo's shouldCheckSuperclass argument. The
        // library resolves each name with getDeclaredMethod on this exact class, with the event
        // class as the single parameter. A handler that is renamed, moved to a superclass or given
        // another parameter type therefore makes registration throw EventBusException. This view
        // model receives call state changes, refusals and MQTT call timeouts.
        addSubscriberInfo(new SimpleSubscriberInfo(CallDirectVideoRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRefused", MoLiaoCallRefusedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTCallTimeout", MoLiaoMQTTCallTimeoutNotify.class, ThreadMode.MAIN),
        }));

        // The only handler is for MoLiaoCallSuccessNotify, which CallRobotDirectLantaRenViewModel
        // and CallMatchViewModel also take, so one post reaches every registered instance of all
        // three. ThreadMode.MAIN, used by all handlers here but one, runs the method on the
        // Android main thread: directly when the post comes from that thread, and queued to it
        // otherwise.
        addSubscriberInfo(new SimpleSubscriberInfo(CallRobotDirectVideoRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallSuccess", MoLiaoCallSuccessNotify.class, ThreadMode.MAIN),
        }));

        // Self info and the shared user-info cache each map to their own handler, so the two
        // updates arrive as separate calls, and neither handler can assume the other has already
        // run.
        addSubscriberInfo(new SimpleSubscriberInfo(RecommendVideoApplyDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // MineFragment listens for the user's own info, the new-visitor count and VIP status.
        // NewVisitorEvent also goes to MainActivity and ConversationListFragment, so a single post
        // reaches all three whenever they are registered.
        addSubscriberInfo(new SimpleSubscriberInfo(MineFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onVipChanged", VipChangedEvent.class, ThreadMode.MAIN),
        }));

        // The floating timer takes the count-start notify plus four closing notifies: other side
        // closed, admin closed, room closed and refused. The handler names here carry a Notify
        // suffix, and each string must equal this class's own method name, not CallTimer's.
        addSubscriberInfo(new SimpleSubscriberInfo(FloatingCallTimer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoomNotify", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomAdminCloseNotify", MoLiaoCallRoomAdminCloseNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomClosedNotify", MoLiaoCallRoomClosedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRefusedNotify", MoLiaoCallRefusedNotify.class, ThreadMode.MAIN),
        }));

        // DynamicListPresenter and MomentListEvents list the same seven handlers. Moment deletion
        // arrives as a bare LongHolder, and EventBus matches by event class (including subclasses
        // under its default event inheritance), so any LongHolder posted anywhere reaches
        // onMomentDeleted here and in every other class that lists it.
        addSubscriberInfo(new SimpleSubscriberInfo(DynamicListPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentDeleted", LongHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentLike", MomentLikeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentCreated", CommentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentDeleted", CommentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyCreated", ReplyCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyDeleted", ReplyDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHeartbeat", HeartbeatEvent.class, ThreadMode.MAIN),
        }));

        // The interactive unread count is shared with MainActivity, and BannerChangedEvent is
        // shared with ConversationListFragment. The handler string onBannerChangedEvent must match
        // the declared method name exactly, including its Event suffix.
        addSubscriberInfo(new SimpleSubscriberInfo(HomeDynamicFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInteractiveUnreadNumChanged", InteractiveUnreadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBannerChangedEvent", BannerChangedEvent.class, ThreadMode.MAIN),
        }));

        // The handler named onLantaRenGiftSent is bound to GiftSentEvent. Dispatch follows the
        // event class given here, not the method name, so only posts of GiftSentEvent or a
        // subclass of it reach this method.
        addSubscriberInfo(new SimpleSubscriberInfo(CallRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLantaRenGiftSent", GiftSentEvent.class, ThreadMode.MAIN),
        }));

        // This manager is the only indexed receiver of MoLiaoRecommendVideoCallStateChangedEvent.
        // The other imported recommend-video state event classes are different types and are not
        // routed to this handler.
        addSubscriberInfo(new SimpleSubscriberInfo(RecommendVideoCallManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // No other class in this index subscribes to PaySuccessEvent, so this manager is its sole
        // indexed receiver.
        addSubscriberInfo(new SimpleSubscriberInfo(ObtainGiftManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPaySuccess", PaySuccessEvent.class, ThreadMode.MAIN),
        }));

        // LogoutEvent reaches more subscriber classes in this index than any other event. Every
        // entry uses the default priority of zero and is not sticky, so logout handlers run in the
        // order their objects were registered, not in the order they appear in this file.
        addSubscriberInfo(new SimpleSubscriberInfo(MessageNotifier.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onResolvedSystemNotifyAdded", NotifyAddedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // The handler is named for auto-greet, but its parameter must be GreetStateChangedEvent
        // for getDeclaredMethod to find it. AutoGreetStopDialogs takes the same event.
        addSubscriberInfo(new SimpleSubscriberInfo(AutoGreetHolder.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAutoGreetStateChanged", GreetStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // The handler name speaks of FamilyInfoChanged, but the declared parameter has to be
        // FamilyInfoEvent, as given here, or the method lookup fails when this activity registers.
        addSubscriberInfo(new SimpleSubscriberInfo(FamilyChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoFamilyInfoChanged", FamilyInfoEvent.class, ThreadMode.MAIN),
        }));

        // The two certification handlers take different event classes, so each kind of post
        // reaches only its own method.
        addSubscriberInfo(new SimpleSubscriberInfo(CertifyDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNeedCertify", NeedCertifyEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNeedRealPerson", NeedRealPersonEvent.class, ThreadMode.MAIN),
        }));

        // CallForegroundManager and CallVideoRoomViewModel have the longest handler lists here.
        // This list covers login, logout, the always-service toggle, join and leave, and the call,
        // match, LantaRen and video-room state changes. The leave handler is keyed to
        // LeaveRoomEvent, not LantaRenLeavedEvent, so only LeaveRoomEvent posts reach it.
        addSubscriberInfo(new SimpleSubscriberInfo(CallForegroundManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onAlwaysServiceOpenedChanged", AlwaysServiceOpenedChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLantaRenJoined", LantaRenJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLantaRenLeaved", LeaveRoomEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallLantaRenStateChanged", MoLiaoCallLantaRenStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomStateChanged", MoLiaoCallVideoRoomStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // NoticeManager receives LoginEvent and LogoutEvent alongside SystemNoticeNotify and
        // CycleSystemNoticeChangedNotify, and it is the only indexed receiver of those two
        // notifies.
        addSubscriberInfo(new SimpleSubscriberInfo(NoticeManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotice", SystemNoticeNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCycleSystemNoticeChanged", CycleSystemNoticeChangedNotify.class, ThreadMode.MAIN),
        }));

        // No other class here subscribes to SelfFamilyIdChangedEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(HomeFamilyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfFamilyIdChanged", SelfFamilyIdChangedEvent.class, ThreadMode.MAIN),
        }));

        // The completion handler's parameter is TaskCompletedInfo, from the task package rather
        // than the holder package the other events come from. Any class can serve as an event
        // type, so posts must use that exact class or a subclass of it.
        addSubscriberInfo(new SimpleSubscriberInfo(UserTaskRewardManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserTaskCompleted", TaskCompletedInfo.class, ThreadMode.MAIN),
        }));

        // The application class is itself a subscriber for privacy agreement, login and logout.
        // Being listed in the index only describes these methods. They fire only once the
        // application object is registered with EventBus by its own code.
        addSubscriberInfo(new SimpleSubscriberInfo(VoiceSocialApplication.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // This dialog listens to the same two events as RecommendVideoApplyDialog. Entries for
        // different classes are resolved independently, so each one must match its own class's
        // declarations.
        addSubscriberInfo(new SimpleSubscriberInfo(UserIntimacyInfoDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // UserTaskActivity and HomeFragment both take TaskListEvent through a method named
        // onMoLiaoTaskListChanged. TaskListChangedEvent is a different class and is not routed to
        // this handler.
        addSubscriberInfo(new SimpleSubscriberInfo(UserTaskActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoTaskListChanged", TaskListEvent.class, ThreadMode.MAIN),
        }));

        // The match view model follows its own user info, match state changes, call success and
        // the MQTT match timeout. MoLiaoMatchStateChangedEvent also reaches CallForegroundManager,
        // so one match-state post updates both when each is registered.
        addSubscriberInfo(new SimpleSubscriberInfo(CallMatchViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallSuccess", MoLiaoCallSuccessNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTMatchTimeout", MoLiaoMQTTMatchTimeoutNotify.class, ThreadMode.MAIN),
        }));

        // MainActivity takes three unread-count events, new visitors, QmdEvent, user online
        // status, update checks and danmaku. QmdEvent is shared with IntimacyMessageFragment. The
        // update handler string, onCheckUpdEvent, must stay spelled exactly as the declared
        // method.
        addSubscriberInfo(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInteractiveUnreadNumChanged", InteractiveUnreadEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onConversationTotalUnreadNumChanged", ConversationTotalUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onQmdEvent", QmdEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserOnlineEvent", UserOnlineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCheckUpdEvent", CheckUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDanmakuEvent", DanmakuEvent.class, ThreadMode.MAIN),
        }));

        // Besides LogoutEvent, this manager is the single indexed receiver of
        // MoLiaoMQTTInvitationRewardNotify.
        addSubscriberInfo(new SimpleSubscriberInfo(InvitationRewardManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTInvitationReward", MoLiaoMQTTInvitationRewardNotify.class, ThreadMode.MAIN),
        }));

        // The other side joining is typed as MoLiaoCallVoiceRoomOtherJoinedEvent here. The last
        // five notifies also appear in CallVideoRoomViewModel, and CallTimer lists all of them
        // except the will-not-enough-money warning, so one such post can reach all three objects.
        addSubscriberInfo(new SimpleSubscriberInfo(CallLantaRenViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallLantaRenStateChanged", MoLiaoCallLantaRenStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallLantaRenOtherJoined", MoLiaoCallVoiceRoomOtherJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerWillNotEnoughMoney", MoLiaoCallConsumerWillNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherJoinRoomFailed", MoLiaoCallOtherJoinRoomFailedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerNotEnoughMoney", MoLiaoCallConsumerNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoom", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
        }));

        // NoticeQueue takes LogoutEvent plus seven notifies. onGameReward is tied to
        // EggRewardNotify and onInBlack to BlackOPTEvent, and only those event classes decide
        // which posts arrive.
        addSubscriberInfo(new SimpleSubscriberInfo(NoticeQueue.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameReward", EggRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onClubCreated", ClubCreatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLuckyGiftReward", LuckyGiftRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLuckyGiftPondReward", LuckyGiftPondRewardNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGameBoxCreated", GameBoxCreatedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRoomGiftSent", RoomGiftSentNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onInBlack", BlackOPTEvent.class, ThreadMode.MAIN),
        }));

        // This is the same single MoLiaoCallSuccessNotify handler as
        // CallRobotDirectVideoRoomViewModel, on the main thread.
        addSubscriberInfo(new SimpleSubscriberInfo(CallRobotDirectLantaRenViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallSuccess", MoLiaoCallSuccessNotify.class, ThreadMode.MAIN),
        }));

        // This is one handler for SelfUserInfoChangedEvent; VisitorListFragment registers the same
        // single handler.
        addSubscriberInfo(new SimpleSubscriberInfo(MyVisitorListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // The three handlers match CallDirectVideoRoomViewModel's, so each call state, refusal or
        // MQTT call-timeout post reaches every registered instance of both view models.
        addSubscriberInfo(new SimpleSubscriberInfo(CallDirectLantaRenViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRefused", MoLiaoCallRefusedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMQTTCallTimeout", MoLiaoMQTTCallTimeoutNotify.class, ThreadMode.MAIN),
        }));

        // The detail screen takes the same six moment, comment and reply handlers as the list
        // subscribers, but has no HeartbeatEvent handler.
        addSubscriberInfo(new SimpleSubscriberInfo(DynamicDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentDeleted", LongHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentLike", MomentLikeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentCreated", CommentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentDeleted", CommentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyCreated", ReplyCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyDeleted", ReplyDeletedEvent.class, ThreadMode.MAIN),
        }));

        // VIP and self-info changes are the same pair MineFragment listens to, each with its own
        // main-thread handler.
        addSubscriberInfo(new SimpleSubscriberInfo(MyVipActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onVipChanged", VipChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // This is the only indexed subscriber to MoLiaoServerStateChangedEvent. The imported
        // ServerStateChangedEvent is a different class and does not arrive through this entry.
        addSubscriberInfo(new SimpleSubscriberInfo(CallDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Medal notices arrive as MedalGottenEvent, alongside LogoutEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(MedalDialogQueue.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMedalGotten", MedalGottenEvent.class, ThreadMode.MAIN),
        }));

        // This manager takes only NotEnoughMoneyEvent. The call-specific money notifies go to the
        // call view models and CallTimer instead.
        addSubscriberInfo(new SimpleSubscriberInfo(RechargeManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNotEnoughMoney", NotEnoughMoneyEvent.class, ThreadMode.MAIN),
        }));

        // Chat task changes arrive as MoLiaoTaskChangedEvent. ChatTaskChangedEvent and
        // MoLiaoTaskEvent are other classes and are not routed by this entry.
        addSubscriberInfo(new SimpleSubscriberInfo(PrivateChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoChatTaskChanged", MoLiaoTaskChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // This manager is the sole indexed receiver of NeedUpgradeEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(UpgradeDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
        }));

        // The ordinary and charm level notifies each have their own handler, alongside
        // LogoutEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(LevelUpDialogManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLevelChanged", MoLiaoMQTTLevelChangedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCharmLevelChanged", MoLiaoMQTTCharmLevelChangedNotify.class, ThreadMode.MAIN),
        }));

        // This dialog takes the user info and extended user info cache events, the same pair
        // VideoAndVoiceApplyDialog and ExitUserDialog register.
        addSubscriberInfo(new SimpleSubscriberInfo(RecommendVideoCallDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // TaskChangedEvent reaches a method named onMoLiaoHomeTaskChangedEvent; that name is
        // matched literally, with TaskChangedEvent as its only parameter.
        addSubscriberInfo(new SimpleSubscriberInfo(RecommendCityFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoHomeTaskChangedEvent", TaskChangedEvent.class, ThreadMode.MAIN),
        }));

        // This entry uses the two-argument SubscriberMethodInfo constructor, which leaves the
        // thread mode at POSTING. The dialog's handler therefore runs on whatever thread posted
        // the event, while FirstRechargeDiscountCountdownView receives the same event on the main
        // thread.
        addSubscriberInfo(new SimpleSubscriberInfo(LimitedTimeOfferRechargeDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFirstRechargeDiscountDeadlineChanged", FirstRechargeDiscountDeadlineChangedEvent.class),
        }));

        // The handler list is identical to DynamicListPresenter's. Each entry describes only its
        // own class, so renaming a handler in one class leaves the other entry still pointing at
        // the old name.
        addSubscriberInfo(new SimpleSubscriberInfo(MomentListEvents.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentDeleted", LongHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentLike", MomentLikeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentCreated", CommentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCommentDeleted", CommentDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyCreated", ReplyCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReplyDeleted", ReplyDeletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHeartbeat", HeartbeatEvent.class, ThreadMode.MAIN),
        }));

        // This fragment takes only QmdEvent, which MainActivity also receives.
        addSubscriberInfo(new SimpleSubscriberInfo(IntimacyMessageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onQmdEvent", QmdEvent.class, ThreadMode.MAIN),
        }));

        // Each of the three IM limit events has its own handler. These are the IM-prefixed
        // classes; the Im-prefixed classes imported above are different types and do not reach
        // this entry.
        addSubscriberInfo(new SimpleSubscriberInfo(ImLimitDialogs.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onIMUnreadLimited", IMUnreadLimitedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIMGreetLimited", IMGreetLimitedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIMVideoCallRefusedLimited", IMVideoCallRefusedLimitedEvent.class, ThreadMode.MAIN),
        }));

        // This is the sole indexed receiver of RoomUserEnterLeaveNotify.
        addSubscriberInfo(new SimpleSubscriberInfo(RoomEnterGreeter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onRoomUserEnterLeaveNotify", RoomUserEnterLeaveNotify.class, ThreadMode.MAIN),
        }));

        // There are nine handlers for the video call. The state handler is named
        // onMoLiaoCallVideoRoomStateChange but takes MoLiaoCallVideoRoomStateChangedEvent, the
        // same class CallForegroundManager takes, not the imported
        // MoLiaoCallVideoRoomStateChangeEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(CallVideoRoomViewModel.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomStateChange", MoLiaoCallVideoRoomStateChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomFirstRemoteVideoDecoded", MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallVideoRoomOtherJoined", MoLiaoCallVideoRoomOtherJoinedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerWillNotEnoughMoney", MoLiaoCallConsumerWillNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherJoinRoomFailed", MoLiaoCallOtherJoinRoomFailedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerNotEnoughMoney", MoLiaoCallConsumerNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoom", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomPorn", MoLiaoCallRoomPornNotify.class, ThreadMode.MAIN),
        }));

        // This is the same TaskListEvent handler as UserTaskActivity's.
        addSubscriberInfo(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoTaskListChanged", TaskListEvent.class, ThreadMode.MAIN),
        }));

        // The delete handler shares LongHolder with the moment list subscribers, so one LongHolder
        // post reaches this activity and all of them.
        addSubscriberInfo(new SimpleSubscriberInfo(UserHomeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMomentCreated", MomentCreatedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMomentDeleted", LongHolder.class, ThreadMode.MAIN),
        }));

        // There is a single handler for UserInfoMemoryCacheChangedEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(GroupGiftSentProvider.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // LoginManager reacts only to LogoutEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(LoginManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // This manager has a LoginEvent handler but no logout handler in the index.
        addSubscriberInfo(new SimpleSubscriberInfo(CallOrderNotifyManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
        }));

        // There is a single handler for UserInfoMemoryCacheChangedEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(ExitUnreadDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // The four handlers cover the system notify unread count, message tasks, new visitors and
        // banner changes. The unread count is shared with MainActivity and the banner event with
        // HomeDynamicFragment.
        addSubscriberInfo(new SimpleSubscriberInfo(ConversationListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoMessageTasksChangedEvent", MessageTasksChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNewVisitorNumChanged", NewVisitorEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBannerChangedEvent", BannerChangedEvent.class, ThreadMode.MAIN),
        }));

        // TrackingManager takes privacy agreement, registration and login, and it is the only
        // indexed receiver of RegisterEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(TrackingManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onRegister", RegisterEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
        }));

        // AutoGreetHolder takes the same GreetStateChangedEvent, so both handlers run on each
        // post, in the order their objects were registered.
        addSubscriberInfo(new SimpleSubscriberInfo(AutoGreetStopDialogs.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAutoGreetStateChanged", GreetStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // There is one handler, for user-info cache changes.
        addSubscriberInfo(new SimpleSubscriberInfo(IntimacyLevelUpDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // A bare BooleanHolder carries this flag, so any BooleanHolder post in the app, or a post
        // of a subclass of it, calls onIsNewGiftChanged.
        addSubscriberInfo(new SimpleSubscriberInfo(GiftDiscountController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onIsNewGiftChanged", BooleanHolder.class, ThreadMode.MAIN),
        }));

        // There are four handlers, one each for self info and for the user, online and intimacy
        // info cache events.
        addSubscriberInfo(new SimpleSubscriberInfo(HeartTitleHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserOnlineInfoMemoryCacheChanged", UserOnlineInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserIntimacyInfoMemoryCacheChanged", UserIntimacyInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // onUserIntimacyLevelUp is bound to IntimacyLevelUpEvent, not UserIntimacyLevelUpEvent,
        // alongside LogoutEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(IntimacyLevelUpManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserIntimacyLevelUp", IntimacyLevelUpEvent.class, ThreadMode.MAIN),
        }));

        // This dialog takes the same two cache events as RecommendVideoCallDialog.
        addSubscriberInfo(new SimpleSubscriberInfo(VideoAndVoiceApplyDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // This dialog takes the same two cache events as RecommendVideoCallDialog and
        // VideoAndVoiceApplyDialog.
        addSubscriberInfo(new SimpleSubscriberInfo(ExitUserDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
        }));

        // This is the same single SelfUserInfoChangedEvent handler as MyVisitorListActivity's.
        addSubscriberInfo(new SimpleSubscriberInfo(VisitorListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // The order in which handlers are listed inside an entry sets the order of registration
        // for this object only; it does not put this manager ahead of other logout subscribers.
        addSubscriberInfo(new SimpleSubscriberInfo(PromptNotifyManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoMQTTPrompt", MoLiaoMQTTPromptNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // Three conversation event classes plus ItemListHolder for the intimacy list.
        // ItemListHolder is a general holder type, so any post of it reaches
        // onIntimacyConversationsChanged.
        addSubscriberInfo(new SimpleSubscriberInfo(ConversationListController.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onConversationsChanged", ConversationsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGreetConversationsChanged", GreetConversationsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCustomConversationsChanged", CustomConversationsEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onIntimacyConversationsChanged", ItemListHolder.class, ThreadMode.MAIN),
        }));

        // This is the same event as LimitedTimeOfferRechargeDialog's, but pinned to the main
        // thread.
        addSubscriberInfo(new SimpleSubscriberInfo(FirstRechargeDiscountCountdownView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onFirstRechargeDiscountDeadlineChanged", FirstRechargeDiscountDeadlineChangedEvent.class, ThreadMode.MAIN),
        }));

        // This is the sole receiver of UserInfoTasksChangedEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(EditInformationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoUserInfoTasksChanged", UserInfoTasksChangedEvent.class, ThreadMode.MAIN),
        }));

        // CallManager reacts only to LogoutEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(CallManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // MoLiaoCallOtherCloseRoomNotify appears twice, under onMoLiaoCallOtherCloseRoom and
        // onMoLiaoCallOtherCloseRoomNotify. Both methods are invoked for each such post, in the
        // order listed, because they share priority zero. Each must be declared with that
        // parameter type.
        addSubscriberInfo(new SimpleSubscriberInfo(CallTimer.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoom", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomPorn", MoLiaoCallRoomPornNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherCloseRoomNotify", MoLiaoCallOtherCloseRoomNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomAdminCloseNotify", MoLiaoCallRoomAdminCloseNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallConsumerNotEnoughMoney", MoLiaoCallConsumerNotEnoughMoneyNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallCountStarted", MoLiaoCallCountStartedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallOtherJoinRoomFailed", MoLiaoCallOtherJoinRoomFailedNotify.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoLiaoCallRoomClosedNotify", MoLiaoCallRoomClosedNotify.class, ThreadMode.MAIN),
        }));

        // TalriVexManager follows LoginEvent and LogoutEvent.
        addSubscriberInfo(new SimpleSubscriberInfo(TalriVexManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // SelfInfoChangedEvent is a different class from the SelfUserInfoChangedEvent most
        // self-info listeners here take, and only this activity subscribes to it.
        addSubscriberInfo(new SimpleSubscriberInfo(AccountSettingsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * The method is public and static, so entries can be added after class initialization as well
     * as from the static block. Each call stores one class's complete method list.
     */
    public static void addSubscriberInfo(SubscriberInfo subscriberInfo) {
        // put replaces any earlier entry for the same class rather than merging. A second call for
        // MineFragment with one handler would drop its other three. Each class appears only once
        // in the static block.
        subscriberInfos.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    /**
     * EventBus calls this at register time for the subscriber's class and then for each
     * superclass, stopping at java, javax and android classes. It caches the resulting method list
     * per subscriber class, so each class is looked up once.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // This is a plain hash lookup by Class object. An unlisted class, including a subclass of
        // a listed one, yields null.
        SubscriberInfo info = subscriberInfos.get(subscriberClass);
        // On a hit, the library turns the listed names into Method objects via getDeclaredMethod.
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus that this index has no entry for the class. It then asks any
            // other index, and failing that scans that one class by reflection for @Subscribe
            // methods.
            return null;
        }
    }
}
