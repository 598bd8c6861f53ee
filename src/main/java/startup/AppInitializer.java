/*
 * Starts the app's modules. init builds one EventSubscriberIndex and passes it to
 * EventBusHolder.addIndex and to each BaseEventSource it receives. It then registers two services
 * with ServiceLocator and calls getInstance on a fixed list of managers, after which four of them
 * register their listeners. onPrivacyAgreed, which that index lists on MAIN, calls initThirdParty;
 * initThirdParty installs ZIMFacade only while the static thirdPartyInited flag is false. The
 * values passed to init are kept in fields for the getters.
 */
package startup;

import android.util.Log;

import com.aliyun.aliyunface.api.ZIMFacade;
import com.blankj.utilcode.util.Utils;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.conversation2.MobSecManager;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.UserRepository;
import app.user2.ConfigManager;
import app.user2.GameGuessLikeManager;
import app.user2.SharedStore;
import app.user2.UserInfoRepository;
import app.user2.RoomMatchManager;
import app.user2.AutoGreetManager;
import app.user2.RoomMatchCloseManager;
import app.user2.MomentProxy;
import app.user2.MatchCallManager;
import app.user2.RoomManager;
import app.user2.SingRoomLikeManager;
import app.user2.LoginManager;
import app.user2.RecommendVideoCallManager;
import app.user2.SelfRepository;
import app.user2.CallOrderManager;
import app.user2.NotifyManager;
import app.user2.SearchHistoryManager;
import app.user2.CallRequestManager;
import app.user2.ShopManager;

import upload.BatchUploader;

import app.holder.PrivacyAgreedEvent;

import app.common.SensitiveWordFilter;
import app.common.EventBusHolder;

import app.inject.ServiceLocator;
import app.api.MediaTaskManager;
import app.upload.FileUploader;
import app.download.DownloadManager;
import app.user2.MainRepository;

/**
 * 模块初始化
 *
 * 将订阅者注册到 事件总线.
 * 初始化 每个 模块的单例.
 *
 */
public class AppInitializer {

    /**
     * Volatile, so a thread that sees this non-null in getInstance's unlocked check also sees a
     * fully built object.
     */
    public static volatile AppInitializer instance;

    /**
     * The outer null test skips locking once the object exists. The inner test, made under the
     * class lock, stops two threads that both saw null from creating two instances.
     */
    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it is shared by every instance; once initThirdParty has run, it stays true.
     */
    public  static boolean thirdPartyInited = false;
    public BaseMessageManager dialogHandler;

    public InitListener listener;
    public List<BaseEventSource> services;

    /**
     * A concurrent map, so threads calling putSetting and getSettings need no extra lock; a null
     * key or value throws NullPointerException.
     */
    public final Map<String, String> settings = new ConcurrentHashMap<>();

    public void register(org.greenrobot.eventbus.meta.SubscriberInfoIndex subscriberIndex) {
        //注册 模块的订阅者
        EventBusHolder.addIndex(subscriberIndex);
    }

    public InitCallback getCallback() {
        return null;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public BaseMessageManager getDialogHandler() {
        return dialogHandler;
    }

    public List<BaseEventSource> getServices() {
        return services;
    }


    public InitListener getListener() {
        return listener;
    }

    /**
     * Each source must get the index before it first calls getConfig, because BaseEventSource
     * reads its listener list only when it builds its bus; a bus built earlier never sees this
     * index. A null or empty list skips the loop.
     */
    public void init(final List<BaseEventSource> eventSources, final InitListener initListener, final BaseMessageManager dialogHandlerInstance, final InitCallback initCallback) {
        org.greenrobot.eventbus.meta.SubscriberInfoIndex subscriberIndex = new EventSubscriberIndex();
        register(subscriberIndex);
        services = eventSources;
        listener = initListener;
        dialogHandler = dialogHandlerInstance;

        /**
         *  将 事件源 加入到 事件总线 中,即 订阅 事件源的事件
         */
        if (eventSources!= null && eventSources.size() > 0) {
            for (BaseEventSource eventSource : eventSources) {
                eventSource.addListener(subscriberIndex);
            }
        }
        /**
         * 载入项目 必须初始化的 单例.
         */
        ServiceLocator.register(MediaTaskManager.class, DownloadManager.getInstance());
        ServiceLocator.register(FileUploader.class, BatchUploader.getInstance());
        // Return values are dropped; each getInstance call here matters only for what it does when
        // called. Moving or removing one changes when that manager is set up relative to the
        // others.
        ConfigManager.getInstance();
        SharedStore.getInstance();
        NotifyManager.getInstance();
        SearchHistoryManager.getInstance();
        SelfRepository.getInstance();
        UserInfoRepository.getInstance();
        LoginManager.getInstance();
        RoomMatchManager.getInstance();
        RoomMatchCloseManager.getInstance();

        ShopManager.getInstance();
        RoomManager.getInstance();
        SingRoomLikeManager.getInstance();
        GameGuessLikeManager.getInstance();
        MomentProxy.getInstance();
        AutoGreetManager.getInstance();
        CallRequestManager.getInstance();
        MatchCallManager.getInstance();
        RecommendVideoCallManager.getInstance();
        CallOrderManager.getInstance();
        UserRepository.getInstance();
        // These four calls come after every getInstance call above, so each manager already exists
        // when its listeners or events are registered.
        CallRequestManager.getInstance().registerListeners();
        MatchCallManager.getInstance().registerListeners();
        RecommendVideoCallManager.getInstance().registerEvents();
        CallOrderManager.getInstance().registerEvents();
        MobSecManager.getInstance();
        SensitiveWordFilter.getInstance();
        MainRepository.getInstance().relayConversations();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent event) {
        initThirdParty();
    }

    public void initThirdParty() {
        //初始化 第三方 SDK
        Log.i("初始化", "initThirdAfterPrivacyAgreed ing");
        // Only a call made while the flag is false installs ZIMFacade with the Application from
        // Utils.getApp(); later calls only log.
        if (!thirdPartyInited) {
            ZIMFacade.install(Utils.getApp());
        }
        thirdPartyInited = true;
    }

    /**
     * Replaces any earlier value for the same key, so the last put wins.
     */
    public void putSetting(String key, String value) {
        settings.put(key, value);
    }


}
