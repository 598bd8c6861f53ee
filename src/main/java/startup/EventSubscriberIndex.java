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
import app.user2.UserRepository2;
import app.user2.RoomMatchManager;
import app.user2.AutoGreetManager;
import app.user2.MoLiaoCallManager;
import app.user2.RoomMatchManager2;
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
import app.user2.CallManager2;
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
import app.holder.IsNewGiftChangedEvent;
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

/**
 *
 *  订阅索引.
 *
 *  是 gr.d_2 的 实现类.
 */
public class EventSubscriberIndex implements gr.d_2 {
    /**
     * Keyed by whatever info.c() returns for each entry and filled by the static block when the
     * class loads. Being static, it is shared by every instance, including each one
     * AppInitializer.init creates.
     */
    public static final Map<Class<?>, gr.c_2> index;

    static {
        index = new HashMap<>();

        // Each string must equal a method name on the subscriber class that takes the listed event
        // type, spelled exactly as written. MobSecManager shares PrivacyAgreedEvent with
        // AppInitializer and ReportSecurityTokenEvent with LoginManager.
        addSubscriberInfo(new gr.b_2(MobSecManager.class, true, new gr.e_2[]{
                new gr.e_2("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onReportSecurityTokenEvent", ReportSecurityTokenEvent.class, ThreadMode.MAIN),

        }));
        addSubscriberInfo(new gr.b_2(SearchHistoryManager.class, true, new gr.e_2[]{
                new gr.e_2("onSearchHistoryChanged", SearchHistoryChangedEvent.class),

        }));
        // Only ConversationManager subscribes to the four memory-cache change events in this
        // index.
        addSubscriberInfo(new gr.b_2(ConversationManager.class, true, new gr.e_2[]{//订阅方法处理事件
                new gr.e_2("onLogin", LoginEvent.class, ThreadMode.MAIN),//参数
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                new gr.e_2("onUserInfoMemoryCacheChanged", UserInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onUserExtendInfoMemoryCacheChanged", UserExtendInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onUserOnlineInfoMemoryCacheChanged", UserOnlineInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onUserIntimacyInfoMemoryCacheChanged", UserIntimacyInfoMemoryCacheChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoFamilyInfoChanged", MoLiaoFamilyInfoChangedEvent.class, ThreadMode.MAIN),
        }));
        // Takes ModuleForceLogoutEvent, the event BaseEventSource.notifyEvent builds.
        // onMQTTTNotify is matched as spelled and uses MAIN_ORDERED. EventBus queues such events
        // on the main thread even when they are posted from it, so posting never runs the handler
        // inline.
        addSubscriberInfo(new gr.b_2(LoginManager.class, true, new gr.e_2[]{
                new gr.e_2("onTokenInvalid", TokenInvalidEvent.class, ThreadMode.MAIN),
                new gr.e_2("onNeedCertify", NeedCertifyEvent.class, ThreadMode.MAIN),
                new gr.e_2("onNeedRealPerson", NeedRealPersonEvent.class, ThreadMode.MAIN),
                new gr.e_2("onNeedUpgrade", NeedUpgradeEvent.class, ThreadMode.MAIN),
                new gr.e_2("onNotEnoughMoney", NotEnoughMoneyEvent.class, ThreadMode.MAIN),
                new gr.e_2("onIMUnreadLimited", IMUnreadLimitedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onIMGreetLimited", IMGreetLimitedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onIMVideoCallRefusedLimited", IMVideoCallRefusedLimitedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onReportSecurityTokenEvent", ReportSecurityTokenEvent.class, ThreadMode.MAIN),
                new gr.e_2("onModuleForceLogout", ModuleForceLogoutEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMQTTTNotify", MqttNotifyEvent.class, ThreadMode.MAIN_ORDERED),
        }));
        // CallNotifyOpenChangedEvent also reaches NotifyManager below, which takes it without a
        // ThreadMode.
        addSubscriberInfo(new gr.b_2(AutoGreetManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                new gr.e_2("onConversationTotalUnreadNumChanged", ConversationTotalUnreadNumChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onCallNotifyOpenChanged", CallNotifyOpenChangedEvent.class, ThreadMode.MAIN),
        }));
        // The first twelve entries carry no ThreadMode and the last five use MAIN. Choose the mode
        // per entry when adding one.
        addSubscriberInfo(new gr.b_2(SelfRepository.class, true, new gr.e_2[]{
                new gr.e_2("onSelfUserInfoChanged", SelfUserInfoChangedEvent.class),
                new gr.e_2("onSelfUserExtendInfoChanged", SelfUserExtendInfoChangedEvent.class),
                new gr.e_2("onSelfInfoChanged", SelfInfoChangedEvent.class),
                new gr.e_2("onSelfFamilyIdChanged", SelfFamilyIdChangedEvent.class),
                new gr.e_2("onSelfDiamondChanged", SelfDiamondChangedEvent.class),
                new gr.e_2("onFirstRechargeDiscountDeadlineChanged", FirstRechargeDiscountDeadlineChangedEvent.class),
                new gr.e_2("onVipChanged", VipChangedEvent.class),
                new gr.e_2("onToneSetted", ToneSettedEvent.class),
                new gr.e_2("onToneAdded", ToneAddedEvent.class),
                new gr.e_2("onToneRemoved", ToneRemovedEvent.class),
                new gr.e_2("onToneUpdated", ToneUpdatedEvent.class),
                new gr.e_2("onToneOpenedChanged", ToneOpenedChangedEvent.class),
                new gr.e_2("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLantaRenLeaved", LantaRenLeavedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onUserInfoChanged", UserInfoChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onUserExtendInfoChanged", UserExtendInfoChangedEvent.class, ThreadMode.MAIN),

        }));
        // LogoutEvent reaches twenty-two classes in this index. RoomManager, RoomMatchManager and
        // MainRepository are the only ones taking it without MAIN.
        addSubscriberInfo(new gr.b_2(IdleMonitor.class, true, new gr.e_2[]{
                new gr.e_2("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));

        // MqttNotifyEvent is also taken by LoginManager, and both entries use MAIN_ORDERED.
        addSubscriberInfo(new gr.b_2(RoomManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogout", LogoutEvent.class),
                new gr.e_2("onMQTTTNotify", MqttNotifyEvent.class, ThreadMode.MAIN_ORDERED),

        }));
        // UserDressInfoChangedEvent is a different type from UserTUserDressInfoChangedEvent, which
        // goes to UserRepository2.
        addSubscriberInfo(new gr.b_2(DressInfoCache.class, true, new gr.e_2[]{
                new gr.e_2("onUserDressInfoChanged", UserDressInfoChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // CallManager, NewVisitorsCounter, IntimacyCache, OnlineStatusManager, RoomMatchManager2
        // and MoLiaoCallManager each register only onLogout, on MAIN.
        addSubscriberInfo(new gr.b_2(CallManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        addSubscriberInfo(new gr.b_2(UserInfoCache.class, true, new gr.e_2[]{
                new gr.e_2("onUserInfoChanged", UserInfoChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // Among the call managers, MatchCallManager skips MoLiaoMatchStateChangedEvent and
        // CallManager2 skips MoLiaoCallStateChangedEvent. RecommendVideoCallManager skips
        // MoLiaoRecommendVideoCallStateChangedEvent. CallOrderManager takes all three but not
        // MoLiaoServerStateChangedEvent.
        addSubscriberInfo(new gr.b_2(CallOrderManager.class, true, new gr.e_2[]{
                new gr.e_2("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),

        }));
        // UserInfoChangedEvent goes to SelfRepository, UserInfoCache and UserRepository2. Only
        // UserRepository2 takes it without MAIN.
        addSubscriberInfo(new gr.b_2(UserRepository2.class, true, new gr.e_2[]{
                new gr.e_2("onUserInfoChanged", UserInfoChangedEvent.class),
                new gr.e_2("onUserExtendInfoChanged", UserExtendInfoChangedEvent.class),
                new gr.e_2("onUserTUserDressInfoChanged", UserTUserDressInfoChangedEvent.class),

        }));
        addSubscriberInfo(new gr.b_2(TaskManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        addSubscriberInfo(new gr.b_2(NewVisitorsCounter.class, true, new gr.e_2[]{
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        addSubscriberInfo(new gr.b_2(ShopManager.class, true, new gr.e_2[]{
                new gr.e_2("onVoiceConfigChanged", VoiceConfigChangedEvent.class),
                new gr.e_2("onLantaRenConfigChanged", LantaRenConfigChangedEvent.class),
                new gr.e_2("onAdventureConfigChanged", AdventureConfigChangedEvent.class),
        }));
        // UserExtendInfoChangedEvent also reaches SelfRepository on MAIN and UserRepository2
        // without a ThreadMode.
        addSubscriberInfo(new gr.b_2(UserExtendInfoCache.class, true, new gr.e_2[]{
                new gr.e_2("onUserExtendInfoChanged", UserExtendInfoChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // ServerConfigChangedEvent is also taken by MoLiaoQuickWordsManager on MAIN and by
        // SensitiveWordFilter without a ThreadMode.
        addSubscriberInfo(new gr.b_2(ConfigManager.class, true, new gr.e_2[]{
                new gr.e_2("onServerConfigChanged", ServerConfigChangedEvent.class),
                new gr.e_2("onApiConfigChanged", ApiConfigChangedEvent.class),
                new gr.e_2("onPrivilegeConfigChanged", PrivilegeConfigChangedEvent.class),
        }));
        addSubscriberInfo(new gr.b_2(IntimacyCache.class, true, new gr.e_2[]{

                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // RoomSeatStandUpNotify comes from a notify package outside app.holder, unlike every other
        // event type here.
        addSubscriberInfo(new gr.b_2(MusicPlayer.class, true, new gr.e_2[]{
                new gr.e_2("onSelfMusicListChanged", SelfMusicListChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onRoomSeatStandUp", RoomSeatStandUpNotify.class, ThreadMode.MAIN),
                new gr.e_2("onLantaRenRefreshed", LantaRenRefreshedEvent.class, ThreadMode.MAIN),
        }));
        // Fully qualified because the imported NotifyManager is app.user2.NotifyManager,
        // registered separately below. The two are distinct keys.
        addSubscriberInfo(new gr.b_2(app.store.NotifyManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogin", LoginEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // Login and logout are registered here without a ThreadMode, unlike most other login and
        // logout entries.
        addSubscriberInfo(new gr.b_2(RoomMatchManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogin", LoginEvent.class),
                new gr.e_2("onLogout", LogoutEvent.class),
        }));

        addSubscriberInfo(new gr.b_2(MoLiaoQuickWordsManager.class, true, new gr.e_2[]{
                new gr.e_2("onServerConfigChanged", ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // Must match AppInitializer.onPrivacyAgreed: the same name, a PrivacyAgreedEvent parameter
        // and ThreadMode.MAIN.
        addSubscriberInfo(new gr.b_2(AppInitializer.class, true, new gr.e_2[]{
                new gr.e_2("onPrivacyAgreed", PrivacyAgreedEvent.class, ThreadMode.MAIN),
        }));
        addSubscriberInfo(new gr.b_2(MomentProxy.class, true, new gr.e_2[]{
                new gr.e_2("onInteractiveUnreadNumChanged", InteractiveUnreadNumChangedEvent.class),
                new gr.e_2("onInteractiveAdded", InteractiveAddedEvent.class),
        }));
        addSubscriberInfo(new gr.b_2(GroupInfoSubscriber.class, true, new gr.e_2[]{
                new gr.e_2("onGroupInfoChanged", GroupInfoChangedEvent.class),
        }));
        addSubscriberInfo(new gr.b_2(MatchCallManager.class, true, new gr.e_2[]{
                new gr.e_2("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        addSubscriberInfo(new gr.b_2(OnlineStatusManager.class, true, new gr.e_2[]{

                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        addSubscriberInfo(new gr.b_2(CallManager2.class, true, new gr.e_2[]{
                new gr.e_2("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoRecommendVideoCallStateChanged", MoLiaoRecommendVideoCallStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));
        // Two of these names end in Event, so the strings must keep that suffix to match their
        // methods.
        addSubscriberInfo(new gr.b_2(MainRepository.class, true, new gr.e_2[]{
                new gr.e_2("onAlwaysServiceOpenedChanged", AlwaysServiceOpenedChangedEvent.class),
                new gr.e_2("onIsNewGiftChanged", IsNewGiftChangedEvent.class),

                new gr.e_2("onMoLiaoConfigChangedEvent", MoLiaoConfigChangedEvent.class),
                new gr.e_2("onMoLiaoDicsChangedEvent", MoLiaoDicsChangedEvent.class),
                new gr.e_2("onLogout", LogoutEvent.class),
        }));
        addSubscriberInfo(new gr.b_2(RecommendVideoCallManager.class, true, new gr.e_2[]{
                new gr.e_2("onMoLiaoMatchStateChanged", MoLiaoMatchStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoCallStateChanged", MoLiaoCallStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onMoLiaoServerStateChanged", MoLiaoServerStateChangedEvent.class, ThreadMode.MAIN),
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        addSubscriberInfo(new gr.b_2(SensitiveWordFilter .class, true, new gr.e_2[]{
                new gr.e_2("onServerConfigChanged", ServerConfigChangedEvent.class),

        }));

        addSubscriberInfo(new gr.b_2(RoomMatchManager2.class, true, new gr.e_2[]{
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        addSubscriberInfo(new gr.b_2(MoLiaoCallManager.class, true, new gr.e_2[]{
                new gr.e_2("onLogout", LogoutEvent.class, ThreadMode.MAIN),
        }));

        addSubscriberInfo(new gr.b_2(NotifyManager.class, true, new gr.e_2[]{
                new gr.e_2("onSystemNotifyUnreadNumChanged", SystemNotifyUnreadNumChangedEvent.class),
                new gr.e_2("onSystemNotifyAdded", SystemNotifyAddedEvent.class),
                new gr.e_2("onCallNotifyOpenChanged", CallNotifyOpenChangedEvent.class),
        }));
    }

    /**
     * HashMap.put replaces, so a second entry with the same c() key drops the first. Keep one
     * block per subscriber class.
     */
    public static void addSubscriberInfo(gr.c_2 info) {
        index.put(info.c(), info);
    }

    /**
     * Returns null when no entry was stored under eventClass, so callers must handle that.
     */
    @Override
    public gr.c_2 a(Class<?> eventClass) {
        gr.c_2 info = index.get(eventClass);
        if (info != null) {
            return info;
        }
        return null;
    }

}
