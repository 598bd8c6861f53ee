/*
 * Supplies EventBus with a prebuilt table of subscriber methods, used in place of scanning classes
 * by reflection. The static block fills one map, keyed by subscriber class, with a
 * SimpleSubscriberInfo for each class that lists method names, event types and thread modes;
 * getSubscriberInfo answers the library's lookups from that map. AppInitializer.init creates an
 * instance and gives it to EventBusHolder.addIndex and to each BaseEventSource it receives; that
 * source's EventBus, built on first use, adds every index it holds. An entry without a ThreadMode
 * uses the library default, POSTING, and runs on whatever thread posts the event, while MAIN and
 * MAIN_ORDERED run on the Android main thread.
 */
package startup;

import com.evdarex.datacenter.notify.RoomSeatStandUpNotify;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import app.conversation2.ConversationManager;
import app.conversation2.IdleMonitor;
import app.conversation2.MobSecManager;
import app.conversation2.UserInfoCache;
import app.conversation2.DressInfoCache;
import app.conversation2.UserExtendInfoCache;
import app.conversation2.IntimacyCache;
import app.conversation2.OnlineStatusManager;

import app.task.TaskManager;

import app.store.MoLiaoQuickWordsManager;
import app.store.NewVisitorsCounter;

import app.user2.GroupInfoSubscriber;
import app.user2.UserInfoRepository;
import app.user2.RoomMatchManager;
import app.user2.AutoGreetManager;
import app.user2.MoLiaoCallManager;
import app.user2.RoomMatchCloseManager;
import app.user2.MomentProxy;
import app.user2.MainRepository;
import app.user2.MatchCallManager;
import app.user2.RoomManager;
import app.user2.LoginManager;
import app.user2.RecommendVideoCallManager;
import app.user2.SelfRepository;
import app.user2.CallOrderManager;
import app.user2.NotifyManager;
import app.user2.SearchHistoryManager;
import app.user2.ShopManager;
import app.user2.CallManager;
import app.user2.CallRequestManager;
import app.user2.ConfigManager;

import app.holder.AdventureConfigChangedEvent;
import app.holder.AlwaysServiceOpenedChangedEvent;
import app.holder.ApiConfigChangedEvent;
import app.holder.CallNotifyOpenChangedEvent;
import app.holder.ConversationTotalUnreadNumChangedEvent;
import app.holder.FirstRechargeDiscountDeadlineChangedEvent;
import app.holder.GroupInfoChangedEvent;
import app.holder.IMGreetLimitedEvent;
import app.holder.IMUnreadLimitedEvent;
import app.holder.IMVideoCallRefusedLimitedEvent;
import app.holder.InteractiveAddedEvent;
import app.holder.InteractiveUnreadNumChangedEvent;
import app.holder.BooleanHolder;
import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.MoLiaoConfigChangedEvent;
import app.holder.MoLiaoDicsChangedEvent;
import app.holder.MoLiaoFamilyInfoChangedEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.holder.MoLiaoServerStateChangedEvent;
import app.holder.ModuleForceLogoutEvent;
import app.holder.MqttNotifyEvent;
import app.holder.NeedCertifyEvent;
import app.holder.NeedRealPersonEvent;
import app.holder.NeedUpgradeEvent;
import app.holder.NotEnoughMoneyEvent;
import app.holder.PrivacyAgreedEvent;
import app.holder.PrivilegeConfigChangedEvent;
import app.holder.ReportSecurityTokenEvent;
import app.holder.SearchHistoryChangedEvent;
import app.holder.SelfDiamondChangedEvent;
import app.holder.SelfFamilyIdChangedEvent;
import app.holder.SelfInfoChangedEvent;
import app.holder.SelfMusicListChangedEvent;
import app.holder.SelfUserExtendInfoChangedEvent;
import app.holder.SelfUserInfoChangedEvent;
import app.holder.ServerConfigChangedEvent;
import app.holder.SystemNotifyAddedEvent;
import app.holder.SystemNotifyUnreadNumChangedEvent;
import app.holder.TokenInvalidEvent;
import app.holder.ToneAddedEvent;
import app.holder.ToneOpenedChangedEvent;
import app.holder.ToneRemovedEvent;
import app.holder.ToneSettedEvent;
import app.holder.ToneUpdatedEvent;
import app.holder.UserDressInfoChangedEvent;
import app.holder.UserExtendInfoChangedEvent;
import app.holder.UserExtendInfoMemoryCacheChangedEvent;
import app.holder.UserInfoChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.holder.UserIntimacyInfoMemoryCacheChangedEvent;
import app.holder.UserOnlineInfoMemoryCacheChangedEvent;
import app.holder.UserTUserDressInfoChangedEvent;
import app.holder.VipChangedEvent;
import app.holder.VoiceConfigChangedEvent;
import app.holder.LantaRenConfigChangedEvent;
import app.holder.LantaRenLeavedEvent;
import app.holder.LantaRenRefreshedEvent;

import app.common.MusicPlayer;
import app.common.SensitiveWordFilter;
import app.holder.AdventureConfigEvent;
import app.holder.AppLifecycle;
import app.holder.CallNotifyOpenEvent;
import app.holder.CallStateChangedEvent;
import app.holder.ConfigHolder;
import app.holder.ConversationUnreadEvent;
import app.holder.DressInfoChangedEvent;
import app.holder.GroupInfoEvent;
import app.holder.IntHolder;
import app.holder.InteractiveUnreadEvent;
import app.holder.LantaRenRefreshEvent;
import app.holder.MatchStateEvent;
import app.holder.MessageEvent;
import app.holder.MoLiaoRecommendVideoStateChangedEvent;
import app.holder.RecommendCallStateChangedEvent;
import app.holder.RecommendVideoCallStateEvent;
import app.holder.SecurityTokenEvent;
import app.holder.ServerStateChangedEvent;
import app.holder.ServerStateEvent;
import app.holder.VoiceConfigEvent;
import app.holder.MusicListChangedEvent;
import app.holder.ApiConfigEvent;
import app.holder.LeaveRoomEvent;

/**
 *
 *  订阅索引.
 *
 *  是 org.greenrobot.eventbus.meta.SubscriberInfoIndex 的 实现类.
 */
public class EventSubscriberIndex implements org.greenrobot.eventbus.meta.SubscriberInfoIndex {
    /**
     * Keyed by whatever info.getSubscriberClass() returns for each entry and filled by the
     * static block when the class loads. Being static, it is shared by every instance, including
     * each one AppInitializer.init creates.
     */
    public static final Map<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo> index;

    static {
        // Created first because every addSubscriberInfo call below puts into this map, and would
        // throw NullPointerException on an unset field. The static block runs once, when the class
        // is first initialized, for example by the new EventSubscriberIndex() in
        // AppInitializer.init, so the table is complete before any instance exists.
        index = new HashMap<>();

        // The second argument, true in every block, is SimpleSubscriberInfo's
        // shouldCheckSuperclass flag. When a subscriber registers, the library looks up each
        // listed method by its exact name and event parameter among the methods declared in that
        // class. Renaming a handler, changing its parameter type, moving it to a superclass or
        // letting a code shrinker rename it therefore makes registration throw. MobSecManager and
        // AppInitializer each list PrivacyAgreedEvent on MAIN, and LoginManager also lists
        // ReportSecurityTokenEvent.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MobSecManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onReportSecurityTokenEvent", ReportSecurityTokenEvent.class, ThreadMode.MAIN),

        }));
        // SearchHistoryManager's only method has no ThreadMode, so it runs synchronously on the
        // posting thread. A SearchHistoryChangedEvent posted from a worker thread is handled on
        // that worker, and post returns only after the handler finishes.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(SearchHistoryManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSearchHistoryChanged", SearchHistoryChangedEvent.class),

        }));
        // All seven ConversationManager methods use MAIN. Posted from the main thread, each runs
        // before post returns; posted from another thread, each is queued to the main looper and
        // post returns without waiting. No other block lists the four MemoryCacheChanged events or
        // MoLiaoFamilyInfoChangedEvent.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(ConversationManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{//订阅方法处理事件
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),//参数
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserOnlineInfoMemoryCacheChanged", UserOnlineInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserIntimacyInfoMemoryCacheChanged", UserIntimacyInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoFamilyInfoChanged", MoLiaoFamilyInfoChangedEvent.class, ThreadMode.MAIN),
        }));
        // LoginManager lists eleven methods. onModuleForceLogout takes ModuleForceLogoutEvent, the
        // type that BaseEventSource.notifyEvent posts with its code. onMQTTTNotify uses
        // MAIN_ORDERED, which always queues the call on the main thread even when the post comes
        // from it, so it runs after the posting code has finished. The ten MAIN entries instead
        // run inside post when it is called from the main thread.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(LoginManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onTokenInvalid", TokenInvalidEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNeedCertify", NeedCertifyEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNeedRealPerson", NeedRealPersonEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onNotEnoughMoney", NotEnoughMoneyEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onIMUnreadLimited", IMUnreadLimitedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onIMGreetLimited", IMGreetLimitedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onIMVideoCallRefusedLimited", IMVideoCallRefusedLimitedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onReportSecurityTokenEvent", ReportSecurityTokenEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onModuleForceLogout", ModuleForceLogoutEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMQTTTNotify", MessageEvent.class, ThreadMode.MAIN_ORDERED),
        }));
        // AutoGreetManager's onCallNotifyOpenChanged is bound to CallNotifyOpenEvent, so its
        // declared parameter must be exactly that class. The app.user2 NotifyManager in the last
        // block takes the same event type on the posting thread.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(AutoGreetManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onConversationTotalUnreadNumChanged", ConversationTotalUnreadNumChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCallNotifyOpenChanged", CallNotifyOpenEvent.class, ThreadMode.MAIN),
        }));
        // SelfRepository lists seventeen methods. The first twelve, from onSelfUserInfoChanged to
        // onToneOpenedChanged, have no ThreadMode and run on the posting thread; the last five run
        // on MAIN. onLantaRenLeaved is bound to LeaveRoomEvent, so its parameter must be exactly
        // that class.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(SelfRepository.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSelfUserExtendInfoChanged", SelfUserExtendInfoChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSelfInfoChanged", SelfInfoChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSelfFamilyIdChanged", SelfFamilyIdChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSelfDiamondChanged", SelfDiamondChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onFirstRechargeDiscountDeadlineChanged", FirstRechargeDiscountDeadlineChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVipChanged", VipChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onToneSetted", ToneSettedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onToneAdded", ToneAddedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onToneRemoved", ToneRemovedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onToneUpdated", ToneUpdatedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onToneOpenedChanged", ToneOpenedChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLantaRenLeaved", LeaveRoomEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserInfoChanged", UserInfoChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserExtendInfoChanged", UserExtendInfoChangedEvent.class, ThreadMode.MAIN),

        }));
        // IdleMonitor lists only the login and logout pair on MAIN, the same pair that TaskManager
        // and app.store.NotifyManager list below.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(IdleMonitor.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));

        // RoomManager's onLogout has no ThreadMode, so unlike most logout handlers here it runs on
        // the posting thread. Its onMQTTTNotify takes MessageEvent with MAIN_ORDERED, as
        // LoginManager's does, so both handlers are queued rather than run inline.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RoomManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMQTTTNotify", MessageEvent.class, ThreadMode.MAIN_ORDERED),

        }));
        // UserDressInfoChangedEvent is a different type from UserTUserDressInfoChangedEvent, which
        // goes to UserInfoRepository.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(DressInfoCache.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserDressInfoChanged", DressInfoChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // CallManager, NewVisitorsCounter, IntimacyCache, OnlineStatusManager, RoomMatchCloseManager
        // and MoLiaoCallManager each register only onLogout, on MAIN.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(CallManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // Both UserInfoCache handlers run on the main thread even when the event is posted from
        // another thread, so the two never run at the same time.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(UserInfoCache.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserInfoChanged", UserInfoChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // Among the call managers, MatchCallManager skips MoLiaoMatchStateChangedEvent and
        // CallRequestManager skips MoLiaoCallStateChangedEvent. RecommendVideoCallManager skips
        // MoLiaoRecommendVideoCallStateChangedEvent. CallOrderManager takes all three but not
        // MoLiaoServerStateChangedEvent.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(CallOrderManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // UserInfoChangedEvent goes to SelfRepository, UserInfoCache and UserInfoRepository. Only
        // UserInfoRepository takes it without MAIN.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(UserInfoRepository.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserInfoChanged", UserInfoChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserExtendInfoChanged", UserExtendInfoChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserTUserDressInfoChanged", UserDressInfoChangedEvent.class),

        }));
        // LoginEvent is listed by seven classes: ConversationManager, AutoGreetManager,
        // SelfRepository, IdleMonitor, TaskManager, app.store.NotifyManager and RoomMatchManager.
        // Only RoomMatchManager takes it on the posting thread.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(TaskManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // LogoutEvent is listed by 22 of the 35 classes in this index. RoomManager,
        // RoomMatchManager and MainRepository take it without a ThreadMode, and the other nineteen
        // take it on MAIN.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(NewVisitorsCounter.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // ShopManager's three methods run on the posting thread. onLantaRenConfigChanged is bound
        // to ConfigHolder, so every posted ConfigHolder calls it, whatever it carries.
        // onVoiceConfigChanged takes VoiceConfigEvent and onAdventureConfigChanged takes
        // AdventureConfigEvent.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(ShopManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onVoiceConfigChanged", VoiceConfigEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLantaRenConfigChanged", ConfigHolder.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAdventureConfigChanged", AdventureConfigEvent.class),
        }));
        // UserExtendInfoChangedEvent also reaches SelfRepository on MAIN and UserInfoRepository
        // without a ThreadMode.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(UserExtendInfoCache.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onUserExtendInfoChanged", UserExtendInfoChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // ServerConfigChangedEvent is listed by ConfigManager and SensitiveWordFilter on the
        // posting thread and by MoLiaoQuickWordsManager on MAIN. onApiConfigChanged is bound to
        // ApiConfigEvent.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(ConfigManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onApiConfigChanged", ApiConfigEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPrivilegeConfigChanged", PrivilegeConfigChangedEvent.class),
        }));
        // Blank lines and trailing commas inside these array initializers add no elements; each
        // array holds only the SubscriberMethodInfo objects written in it.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(IntimacyCache.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{

                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // MusicPlayer's onRoomSeatStandUp takes RoomSeatStandUpNotify from
        // com.evdarex.datacenter.notify directly, so that notify class serves as the event type
        // itself. Its other two methods take MusicListChangedEvent and LantaRenRefreshEvent, and
        // all three run on MAIN.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MusicPlayer.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSelfMusicListChanged", MusicListChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onRoomSeatStandUp", RoomSeatStandUpNotify.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLantaRenRefreshed", LantaRenRefreshEvent.class, ThreadMode.MAIN),
        }));
        // Written fully qualified because the imported NotifyManager is app.user2.NotifyManager,
        // which is listed in the last block. As different classes they are separate map keys, and
        // neither replaces the other.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(app.store.NotifyManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // RoomMatchManager takes login and logout on the posting thread, unlike the MAIN pairs of
        // IdleMonitor and TaskManager.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RoomMatchManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogin", LoginEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class),
        }));

        // MoLiaoQuickWordsManager's single method runs on the main thread even for a
        // ServerConfigChangedEvent posted from a background thread.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MoLiaoQuickWordsManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // Lists AppInitializer.onPrivacyAgreed with the same MAIN mode that its @Subscribe
        // annotation declares. That handler calls initThirdParty, whose static flag stops a
        // repeated PrivacyAgreedEvent from installing ZIMFacade again.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(AppInitializer.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
        }));
        // MomentProxy's two methods run on the posting thread; onInteractiveUnreadNumChanged is
        // bound to InteractiveUnreadEvent and onInteractiveAdded to InteractiveAddedEvent.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MomentProxy.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onInteractiveUnreadNumChanged", InteractiveUnreadEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onInteractiveAdded", InteractiveAddedEvent.class),
        }));
        // GroupInfoSubscriber's onGroupInfoChanged is bound to GroupInfoEvent and runs on the
        // posting thread.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(GroupInfoSubscriber.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onGroupInfoChanged", GroupInfoEvent.class),
        }));
        // MoLiaoServerStateChangedEvent is listed only by MatchCallManager, CallRequestManager and
        // RecommendVideoCallManager, each on MAIN. All four MatchCallManager methods run on MAIN,
        // and AppInitializer.init calls its registerListeners after creating it.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MatchCallManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // No entry sets priority or sticky, so each SubscriberMethodInfo carries the library
        // defaults of priority 0 and no sticky delivery. As a result, priority puts no subscriber
        // of an event ahead of another.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(OnlineStatusManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{

                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // CallRequestManager lists match-state, recommend-video and server-state changes plus
        // logout, all on MAIN. AppInitializer.init calls its registerListeners after every
        // getInstance call.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(CallRequestManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // MainRepository's six methods all run on the posting thread. onIsNewGiftChanged is bound
        // to the generic BooleanHolder, so every posted BooleanHolder calls it, whatever value it
        // holds. onGiftSent names app.holder.GiftSentEvent in full. AppInitializer.init calls
        // relayConversations on this repository as its last step.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MainRepository.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onAlwaysServiceOpenedChanged", AlwaysServiceOpenedChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onIsNewGiftChanged", BooleanHolder.class),

                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoConfigChangedEvent", MoLiaoConfigChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoDicsChangedEvent", MoLiaoDicsChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onGiftSent", app.holder.GiftSentEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class),
        }));
        // RecommendVideoCallManager lists match, call and server state changes plus logout, all on
        // MAIN. AppInitializer.init calls its registerEvents after creating it.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RecommendVideoCallManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // The space before .class is legal Java and changes nothing. SensitiveWordFilter's one
        // method runs on the posting thread.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(SensitiveWordFilter .class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onServerConfigChanged", ServerConfigChangedEvent.class),

        }));

        // RoomMatchCloseManager's logout handler runs on MAIN, while RoomMatchManager's runs on
        // the posting thread; AppInitializer.init creates RoomMatchManager just before this one.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(RoomMatchCloseManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(MoLiaoCallManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        // This is app.user2.NotifyManager, the one AppInitializer.init creates. Its three methods
        // run on the posting thread, and its onCallNotifyOpenChanged shares CallNotifyOpenEvent
        // with AutoGreetManager's MAIN handler.
        addSubscriberInfo(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(NotifyManager.class, true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[]{
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onSystemNotifyAdded", SystemNotifyAddedEvent.class),
                new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCallNotifyOpenChanged", CallNotifyOpenEvent.class),
        }));
    }

    /**
     * HashMap.put replaces, so a second entry with the same getSubscriberClass() key drops the
     * first. Keep one block per subscriber class.
     */
    public static void addSubscriberInfo(org.greenrobot.eventbus.meta.SubscriberInfo info) {
        // Keyed by the first constructor argument of each SimpleSubscriberInfo above. index is a
        // plain HashMap; the puts in the static block happen during class initialization, which
        // the JVM finishes on one thread before other threads can use the class.
        index.put(info.getSubscriberClass(), info);
    }

    @Override
    public org.greenrobot.eventbus.meta.SubscriberInfo getSubscriberInfo(Class<?> eventClass) {
        org.greenrobot.eventbus.meta.SubscriberInfo info = index.get(eventClass);
        // Both branches return what index.get found: the entry when the key exists, otherwise
        // null.
        if (info != null) {
            return info;
        }
        return null;
    }

}
