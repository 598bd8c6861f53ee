package com.evdarex.sliao;

import android.app.Application;
import android.util.Log;

import com.evdarex.sliao.util.MessageSendChecker;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.api.ActivityHandler;
import app.api.DeviceIdProvider;
import app.common.EventBusHolder;
import app.config.AutoSizeHelper;
import app.eventindex.EventSubscriberIndex;
import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.PrivacyAgreedEvent;
import app.im.message.MessageProviderRegistry;
import app.im.message2.AgoraVoiceEngine;
import app.im.message2.ImMessageManager;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.notify.CallDialogManager;
import app.notify.CallForegroundManager;
import app.notify.CertifyDialogManager;
import app.notify.ImLimitDialogs;
import app.notify.IntimacyLevelUpManager;
import app.notify.InvitationRewardManager;
import app.notify.LevelUpDialogManager;
import app.notify.MainPopupManager;
import app.notify.MedalDialogQueue;
import app.notify.MessageNotifier;
import app.notify.NotificationHelper;
import app.notify.ObtainGiftManager;
import app.notify.PromptNotifyManager;
import app.notify.RechargeManager;
import app.notify.RecommendVideoCallManager;
import app.notify.TrackingManager;
import app.notify.UpgradeDialogManager;
import app.notify.UserTaskRewardManager;
import app.registry.ModuleRegistry;
import app.report.InvalidDataReporter;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import config.ConfigProvider;
import io.reactivex.plugins.RxJavaPlugins;
import provider.DeviceIdFactory;
import startup.AppInitializer;
import startup.BaseEventSource;
import startup.ImEventSource;
import startup.HallEventSource;

/**
 * The app's Application. It sets up the libraries, the services that ServiceLocator hands out,
 * the IM and RTC SDKs and the modules (AppInitializer), then the managers that show dialogs over
 * the screens. The third-party SDKs start only once the privacy policy is agreed.
 */
public class VoiceSocialApplication extends Application {

    public static final String TAG = "VoiceSocialApplication";

    /**
     * The IM service's app id. The IM stand-in accepts any id.
     */
    public static final int IM_SDK_APP_ID = 1400000000;

    /**
     * The RTC service's app id. The RTC stand-in accepts any id.
     */
    public static final String RTC_APP_ID = "voice-social-rtc";

    public static VoiceSocialApplication instance;

    public static boolean modulesStarted;

    public static VoiceSocialApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AutoSize, then utilcode's Utils, which everything after this reads the app from.
        AutoSizeHelper.getInstance().init(this);
        MMKV.initialize(this);
        if (!modulesStarted) {
            modulesStarted = true;
            startModules();
        }
        registerNotifyManagers();
    }

    /**
     * The services, SDKs and modules are singletons of the process, started once even when a
     * second Application is created in it (as tests do).
     */
    public final void startModules() {
        // The config comes first: the HTTP client reads its channel code when it is built.
        ServiceLocator.register(ConfigProvider.class, ConfigProvider.getInstance());
        ServiceLocator.register(ActivityHandler.class, AppNavigator.getInstance());
        ServiceLocator.register(DeviceIdProvider.class, DeviceIdFactory.create());
        // The reporter's default methods write each report to the log.
        ServiceLocator.register(InvalidDataReporter.class, new InvalidDataReporter() { });
        ServiceLocator.register(logging.Logger.class, new logging.Logger());
        ModuleRegistry.getInstance().registerAll();
        // An error that no consumer takes any more (a request cancelled at logout, a chain without
        // an error consumer) is logged; RxJava's default would end the process on a device.
        RxJavaPlugins.setErrorHandler(error -> ServiceLocator.get(app.api.Logger.class).error(TAG, "error without a consumer", error));

        V2TIMManager.getInstance().initSDK(this, IM_SDK_APP_ID, new V2TIMSDKConfig(), null);
        AgoraVoiceEngine.getInstance().initAppId(RTC_APP_ID);

        // The index of the app's own subscribers, this Application among them, goes in before
        // the modules build their buses.
        EventBusHolder.addIndex(new EventSubscriberIndex());
        List<BaseEventSource> eventSources = new ArrayList<>();
        eventSources.add(new ImEventSource());
        eventSources.add(new HallEventSource());
        AppInitializer.getInstance().init(eventSources, AgoraVoiceEngine.getInstance(), ImMessageManager.getInstance(), null);
        // The chat kit draws the app's custom messages with its providers and asks its checker before each send.
        MessageListAdapter.setItemProvider(MessageProviderRegistry.getInstance());
        C2CChatManagerKit.setSendChecker(MessageSendChecker.getInstance());

        ConfigManager.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);

        app.notify.LoginManager.getInstance();
        UpgradeDialogManager.getInstance();
        CertifyDialogManager.getInstance();
        RechargeManager.getInstance();
        ImLimitDialogs.getInstance();
        MessageNotifier.getInstance();
        NotificationHelper.getInstance();
        CallForegroundManager.getInstance();
        TrackingManager.getInstance().init();
        if (ConfigManager.getInstance().hasPendingFlag()) {
            // Agreed on an earlier start.
            AppInitializer.getInstance().initThirdParty();
        }
    }

    /**
     * Lets the managers that show their dialogs over the screens follow every activity.
     */
    public final void registerNotifyManagers() {
        registerActivityLifecycleCallbacks(MainPopupManager.getInstance());
        registerActivityLifecycleCallbacks(ObtainGiftManager.getInstance());
        registerActivityLifecycleCallbacks(CallDialogManager.getInstance());
        registerActivityLifecycleCallbacks(RecommendVideoCallManager.getInstance());
        registerActivityLifecycleCallbacks(UserTaskRewardManager.getInstance());
        registerActivityLifecycleCallbacks(InvitationRewardManager.getInstance());
        registerActivityLifecycleCallbacks(MedalDialogQueue.getInstance());
        registerActivityLifecycleCallbacks(IntimacyLevelUpManager.getInstance());
        registerActivityLifecycleCallbacks(PromptNotifyManager.getInstance());
        registerActivityLifecycleCallbacks(LevelUpDialogManager.getInstance());
    }

    /**
     * The privacy policy was agreed: the third-party SDKs may start now.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        AppInitializer.getInstance().initThirdParty();
    }

    /**
     * A user signed in: notifications left from an earlier session go.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        Log.i(TAG, "login: " + event.getUserId());
        NotificationHelper.getInstance().cancelPendingNotifications();
    }

    /**
     * The user signed out: the notifications of their session go.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        Log.i(TAG, "logout: " + event.getLoginType());
        NotificationHelper.getInstance().cancelPendingNotifications();
        NotificationHelper.getInstance().cancelCallNotification();
    }
}
