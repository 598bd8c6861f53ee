/*
 * Runs login and logout for the app's single LoginManager instance and turns incoming push
 * messages into typed events. A login first loads the own profile and logs in the shared hub, then
 * starts connecting two MQTT clients as a side task, waits for each registered service's
 * needsNetwork, and finally posts MqttConnectedEvent and LoginEvent. After that, connectUserMqtt
 * publishes the topic messages and starts the heartbeat. MQTT build, topic publish and teardown go
 * through userQueue, while forced and error logouts go through loginQueue. The mqttConnected flag
 * links the two flows: a logout posts LogoutEvent only when a login had set it.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.BlackOPTEvent;
import com.evdarex.datacenter.http.exceptions.LoginForbiddenException;
import com.evdarex.datacenter.http.modules.base.user.common.beans.MQTTBean;
import com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans.IsTokenValidBean;
import com.evdarex.datacenter.notify.ClubBeRemovedNotify;
import com.evdarex.datacenter.notify.ClubCreatedNotify;
import com.evdarex.datacenter.notify.ClubDismissedNotify;
import com.evdarex.datacenter.notify.CycleSystemNoticeChangedNotify;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.notify.GameBoxCreatedNotify;
import com.evdarex.datacenter.notify.LuckyGiftPondRewardNotify;
import com.evdarex.datacenter.notify.LuckyGiftRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTInvitationRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTPromptNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTReportSecurityTokenNotify;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.notify.SystemNoticeNotify;
import com.evdarex.datacenter.notify.TokenInvalidNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCharmLevelChangedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import util.CommonUtil;
import common.SerialQueue;

import app.mqtt.MqttManager;

import startup.AppInitializer;
import startup.BaseEventSource;
import startup.StringRes;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.SelfInfoManager;
import app.store.UserManager;
import app.store.UserSettingCache;

import qf.ObservableHub;

import com.google.gson.Gson;

import com.alibaba.fastjson.JSON;

import app.holder.IMGreetLimitedEvent;
import app.holder.GiftSentEvent;
import app.holder.IMUnreadLimitedEvent;
import app.holder.IMVideoCallRefusedLimitedEvent;
import app.holder.LoginEvent;
import app.holder.RegisterEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.MqttConnectedEvent;
import app.holder.ModuleForceLogoutEvent;
import app.holder.NeedCertifyEvent;
import app.holder.NeedRealPersonEvent;
import app.holder.NeedUpgradeEvent;
import app.holder.NotEnoughMoneyEvent;
import app.holder.ReportSecurityTokenEvent;
import app.holder.TokenInvalidEvent;

import app.http.ResponseHandler;
import app.http.RequestTracker;

import app.passport.PassportApi;
import app.user.api.UserApi;

import app.error.ApiException;
import app.error2.CodedException;

import app.common.MqttTopics;

import app.inject.ServiceLocator;

import app.api.FlagProvider;

import schedulers.SchedulerProvider;
import functions.Consumers;

import sg.SelfProfileApi;

import ei.PhoneCheckApi;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Holds the shared login state: the two MQTT clients, the connected flag, the last login type and
 * the push listeners. It subscribes to event sources at construction and forwards many events to
 * the bus that getClient() returns.
 */
public class LoginManager extends BaseCallManager {
    public static final String TAG = "rg";
    public static volatile LoginManager instance;

    /**
     * Set by loginWithType on every attempt, even one that later fails. loginByPhoneNumber reads
     * it again, so that path reuses the type of the previous login.
     */
    public int loginType = 0;

    /**
     * Set to true only after a full login succeeds. runLoginChain sets it back to false and posts
     * LogoutEvent only when it was true, so a second logout in a row posts nothing.
     */
    public boolean mqttConnected = false;

    /**
     * All MQTT build, publish and teardown tasks are enqueued here. Login and logout chains use
     * loginQueue instead.
     */
    public final SerialQueue userQueue = new SerialQueue();
    public final SerialQueue loginQueue = new SerialQueue();

    /**
     * Gets every push message whose JSON carries an integer type, known or not, before the typed
     * dispatch in onMQTTTNotify runs.
     */
    public final List<NotifyListener> listeners = new ArrayList<>();

    /**
     * Both clients are null while logged out. buildLoginMqtt sets them only once both have
     * connected, and stopUserMqtt clears them.
     */
    public MqttManager userMqtt;
    public MqttManager dataMqtt;

    /**
     * Static, so at most one heartbeat schedule is kept across all instances. A new schedule
     * cancels the one stored here.
     */
    private static volatile Future<?> heartbeatTask;

    /**
     * Subscribes this object to the ResponseHandler.log source and to the config of each service
     * from AppInitializer. A null or empty service list registers only the first one.
     */
    public LoginManager() {
        ResponseHandler.log.register(this);
        List<BaseEventSource> baseEventSources = AppInitializer.getInstance().getServices();
        if (baseEventSources != null && baseEventSources.size() > 0) {
            for (BaseEventSource service : baseEventSources) {
                service.getConfig().register(this);
            }
        }
    }

    /**
     * Double-checked lazy creation. The volatile field makes the second null check see a fully
     * built instance, and the lock keeps two threads from each running the constructor and
     * registering twice.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    public MqttManager getUserMqtt() {
        return userMqtt;
    }

    public boolean isMqttConnected() {
        return mqttConnected;
    }

    /**
     * Requires both clients to exist, so buildLoginMqtt must have succeeded first, or the result
     * is an error. It waits for all seven topic messages before publishing any of them.
     */
    public final Single<Boolean> buildUserMqtt() {
        if (userMqtt == null || dataMqtt == null) {
            return Single.error(new Exception("User MQTT not exist."));
        }
        return Single.zip(
                MqttTopics.getSystemTopic(),
                MqttTopics.getOnlineTopics(),
                MqttTopics.getUserTopics(),
                MqttTopics.getDanmuTopics(),
                MqttTopics.getOnlineUpdateTopics(),
                MqttTopics.getSystemTopics(),
                MqttTopics.getHeartbeatTopics(),
                (systemDelegate,
                 onlineDelegate,
                 userDelegate,
                 danmuDelegate,
                 heartbeatDelegate,
                 patchDelegate,
                 testDelegate) -> new Object[]{
                        systemDelegate,
                        onlineDelegate,
                        userDelegate,
                        danmuDelegate,
                        heartbeatDelegate,
                        patchDelegate,
                        testDelegate
                })
                .subscribeOn(SchedulerProvider.mainThread())
                .map(array -> {
                    MqttManager.Message systemDelegate = (MqttManager.Message) array[0];
                    MqttManager.Message onlineDelegate = (MqttManager.Message) array[1];
                    MqttManager.Message userDelegate = (MqttManager.Message) array[2];
                    MqttManager.Message danmuDelegate = (MqttManager.Message) array[3];
                    MqttManager.Message heartbeatDelegate = (MqttManager.Message) array[4];
                    MqttManager.Message patchDelegate = (MqttManager.Message) array[5];
                    MqttManager.Message testDelegate = (MqttManager.Message) array[6];

                    // By index, results 0, 1, 3 and 4 (from getSystemTopic, getOnlineTopics,
                    // getDanmuTopics and getOnlineUpdateTopics) go to the user client. Results 2
                    // and 5 go to the data client.
                    userMqtt.enqueuePublish(systemDelegate, null);
                    userMqtt.enqueuePublish(onlineDelegate, null);
                    userMqtt.enqueuePublish(danmuDelegate, null);
                    userMqtt.enqueuePublish(heartbeatDelegate, null);
                    // The seventh result, from getHeartbeatTopics, is never published here. It
                    // becomes the topic and QoS for the periodic heartbeat on the user client.
                    scheduleHeartbeat(userMqtt, testDelegate);
                    dataMqtt.enqueuePublish(userDelegate, null);
                    dataMqtt.enqueuePublish(patchDelegate, null);
                    return true;
                });
    }

    private void runOnUserMqtt(
            SingleEmitter<Boolean> emitter,
            Runnable completion
    ) {
        // The completion runnable runs in doFinally, so it fires on success, error or dispose, and
        // the queue slot is released even when building fails.
        buildUserMqtt()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(completion::run)
                .subscribe(emitter::onSuccess, emitter::onError);
    }

    private void ensureUserMqtt(SingleEmitter<Boolean> emitter) throws Exception {
        userQueue.enqueue(completion -> runOnUserMqtt(emitter, completion));
    }

    /**
     * Subscribing enqueues the topic publish on userQueue. Nothing happens until it is subscribed.
     */
    public final Single<Boolean> connectUserMqtt() {
        return Single.create(this::ensureUserMqtt).subscribeOn(SchedulerProvider.mainThread());
    }

    /**
     * Tears down both clients and always reports true. If both are already null, there is nothing
     * to undo and it succeeds at once.
     */
    private void stopUserMqtt(SingleEmitter<Boolean> emitter) throws Exception {
        if (userMqtt == null && dataMqtt == null) {
            emitter.onSuccess(true);
            return;
        }
        // Each client is unregistered from its event bus before it disconnects, so late callbacks
        // from that client no longer reach this object. Nulling the fields lets buildLoginMqtt
        // create new clients later.
        userMqtt.getClient().unregister(this);
        userMqtt.disconnect();
        userMqtt = null;
        dataMqtt.getClient().unregister(this);
        dataMqtt.disconnect();
        dataMqtt = null;
        emitter.onSuccess(true);
    }

    /**
     * Fails at once if either client is still set, so a second login without a logout in between
     * does not open duplicate connections.
     */
    public final Single<Boolean> buildLoginMqtt() {
        if (userMqtt != null || dataMqtt != null) {
            return Single.error(new Exception("User MQTT already exist."));
        }
        // Two connection configs are fetched in parallel, one with getMqtt(true) for the user
        // client and one with getMqtt(false) for the data client. If either request fails, no
        // client is created.
        return Single.zip(UserApi.getMqtt(true),
                        UserApi.getMqtt(false),
                        (userInfoBean, dataInfoBean) -> new Object[]{userInfoBean, dataInfoBean})
                .subscribeOn(SchedulerProvider.mainThread())
                .flatMap(array -> {
                    MQTTBean userInfoBean = (MQTTBean) array[0];
                    MQTTBean dataInfoBean = (MQTTBean) array[1];

                    // Each new client registers this object on its event bus before connecting, so
                    // messages arriving right after connect are delivered. The failure path below
                    // undoes this.
                    MqttManager userMqTT = new MqttManager();
                    userMqTT.getClient().register(this);
                    MqttManager dataMqTT = new MqttManager();
                    dataMqTT.getClient().register(this);

                    // Both use the prefix "R". The user client asks for a clean session and the
                    // data client does not. The zip succeeds only when both connect.
                    return Single.zip(
                            connectMqttClient(userMqTT, userInfoBean, "R", true),
                            connectMqttClient(dataMqTT, dataInfoBean, "R", false),
                            (success, success2) -> true
                    ).subscribeOn(SchedulerProvider.mainThread()).map(result -> {
                        // The fields are set only after both connects succeed, so the rest of the
                        // code never sees a half-built pair.
                        userMqtt = userMqTT;
                        dataMqtt = dataMqTT;
                        return result;
                    }).doOnError(e -> {
                        // The failure path undoes every step above for both clients: the fields
                        // are nulled, unregister(this) is called on each event bus, and each client is
                        // disconnected. This holds even if only one connect failed.
                        userMqtt = null;
                        dataMqtt = null;
                        userMqTT.getClient().unregister(this);
                        userMqTT.disconnect();
                        dataMqTT.getClient().unregister(this);
                        dataMqTT.disconnect();
                    });
                });
    }

    private void runOnLoginMqtt(
            SingleEmitter<Boolean> emitter,
            Runnable completion
    ) {
        buildLoginMqtt()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(completion::run)
                .subscribe(emitter::onSuccess, emitter::onError);
    }

    /**
     * Uses the same userQueue as the publish and teardown tasks, so it is queued behind any of
     * them already waiting.
     */
    private void ensureLoginMqtt(SingleEmitter<Boolean> emitter) throws Exception {
        userQueue.enqueue(completion -> runOnLoginMqtt(emitter, completion));
    }

    public final Single<Boolean> loginMqttObservable() {
        return Single.create(this::ensureLoginMqtt).subscribeOn(SchedulerProvider.mainThread());
    }

    /**
     * Despite the name, this only tears down both MQTT clients through stopUserMqtt, and it does
     * so without queueing.
     */
    public final Single<Boolean> buildDataMqtt() {
        return Single.create(this::stopUserMqtt).subscribeOn(SchedulerProvider.mainThread());
    }

    /**
     * The queued form of the teardown. runLoginChain starts with it, so a logout waits behind any
     * MQTT build already in userQueue.
     */
    public final Single<Boolean> buildDataMqttObservable() {
        return Single.create(this::ensureDataMqtt).subscribeOn(SchedulerProvider.mainThread());
    }

    private void runOnDataMqtt(
            SingleEmitter<Boolean> emitter,
            Runnable completion
    ) {
        buildDataMqtt()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(completion::run)
                .subscribe(emitter::onSuccess, emitter::onError);
    }

    private void ensureDataMqtt(SingleEmitter<Boolean> emitter) throws Exception {
        userQueue.enqueue(completion -> runOnDataMqtt(emitter, completion));
    }

    /**
     * The logout chain. It tears down MQTT, waits for each service's needsPrivacy, clears the user
     * settings cache, logs out of the hub, and optionally logs out of the server. It then cancels
     * pending requests, clears the own info and posts LogoutEvent if a login had completed. An
     * error in any step before the server logout ends the chain, and the later steps are skipped.
     */
    public final Single<Boolean> runLoginChain(boolean init, int loginType, Object message) {
        Single<Boolean> baseObservable =  buildDataMqttObservable();
        List<BaseEventSource> baseEventSources = AppInitializer.getInstance().getServices();
        if (baseEventSources != null && baseEventSources.size() > 0) {
            for (BaseEventSource service : baseEventSources) {
                // Each service's needsPrivacy is zipped in only so the chain waits for it. Its
                // value is dropped and the chain carries true.
                baseObservable = baseObservable.zipWith(
                        service.needsPrivacy(),
                        (needsNetwork, netWork) -> true);
            }
        }
        return baseObservable
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(privacy -> {
                    UserSettingCache.getInstance().clear();
                    return ObservableHub.getInstance().logout();
                })
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(privacy -> {
                    // Only init calls tell the server to log out. Any server error is mapped to
                    // true so the local cleanup still runs.
                    if (init) {
                        return PassportApi.logout()
                                .map(logoutResult -> true)
                                .onErrorReturn(throwable -> true);
                    }
                    return Single.just(privacy);
                })
                .observeOn(SchedulerProvider.mainThread())
                .map(privacy -> {
                    // Pending requests are cancelled before the own info is cleared, so a response
                    // arriving late cannot refill it for the user who just logged out.
                    RequestTracker.cancelAll();
                    SelfInfoManager.getInstance().clear();

                    // loginType and message are passed through to LogoutEvent. For example, a
                    // token-invalid push calls with type 1 and its punish info, and listeners
                    // receive both.
                    if (mqttConnected) {
                        mqttConnected = false;
                        getClient().post(new LogoutEvent(loginType, message));
                    }
                    return true;
                });
    }
    /**
     * Queues one logout chain on loginQueue for each subscription. Nothing runs until it is
     * subscribed, and logouts run one after another in the order they were enqueued.
     */
    @SuppressLint("CheckResult")
    public final Single<Boolean> scheduleLogin(boolean init, int loginType, Object message) {
        return Single.<Boolean>create(emitter -> enqueueLogin(init, loginType, message, emitter))
                .subscribeOn(SchedulerProvider.mainThread());
    }

    /**
     * Releases the loginQueue slot in doFinally, so a failing logout does not block later ones.
     */
    private void runOnLoginChainOnMqtt(boolean init, int loginType, Object message, SingleEmitter<Boolean> emitter, Runnable completion) {
        runLoginChain(init, loginType, message)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(completion::run)
                .subscribe(emitter::onSuccess, emitter::onError);
    }

    private void enqueueLogin(boolean init, int loginType, Object message, SingleEmitter<Boolean> emitter) throws Exception {
        loginQueue.enqueue(completion -> runOnLoginChainOnMqtt(init, loginType, message, emitter, completion));
    }

    /**
     * Runs a logout chain with init true, type 0 and no message. It does not start a new login.
     */
    public Single<Boolean> retryLogin() {
        return scheduleLogin(true, 0, null);
    }

    /**
     * Used by loginWithType on any failure. Error code -100 (the gender rejection in
     * fetchSelfProfile) is returned without a logout. Any other error forces a logout with type 3
     * and is then returned unchanged. The caller gets the original error whether or not the logout
     * succeeds. A LoginForbiddenException adds its punish info to the LogoutEvent.
     */
    private Single<Boolean> handleLoginError(Throwable error) {
        if (error instanceof CodedException) {
            CodedException codedException = (CodedException) error;
            if (codedException.getCode() == -100) {
                return Single.error(error);
            }
        }
        Object message = null;
        if (error instanceof LoginForbiddenException) {
            message = ((LoginForbiddenException) error).getPunishInfo();
        }
        return scheduleLogin(true, 3, message)
                .onErrorResumeNext(logoutError -> {
                    Log.e(TAG, "forceLogout exception", logoutError);
                    return Single.error(error);
                })
                .flatMap(ignored -> Single.error(error));
    }

    /**
     * Waits until every registered service's needsNetwork succeeds. With no services it succeeds
     * at once. With one service that service's Single is returned as is, and with more they are
     * zipped and the values dropped.
     */
    private Single<Boolean> connectAllMqtt() {
        List<BaseEventSource> baseEventSources = AppInitializer.getInstance().getServices();
        if (baseEventSources == null || baseEventSources.size() == 0) {
            return Single.just(true);
        }
        Single<Boolean> result = null;
        for (BaseEventSource modulesRuntime : baseEventSources) {
            if(result == null) {
                result = modulesRuntime.needsNetwork();
            } else {
                result = result.zipWith(
                        modulesRuntime.needsNetwork(),
                        (banner, guess) -> true
                );
            }
        }
        return result;
    }

    /**
     * Loads the own profile from the server and then sets up local state for that user. It posts
     * RegisterEvent on the first login, rejects gender 2 with code -100, loads settings and logs
     * in the hub, and applies the info. It then starts the MQTT login as a side task and loads the
     * extra info, family id, coin count, discount deadline and VIP info in parallel. Any one of
     * those five failing fails the whole login.
     */
    @SuppressLint("CheckResult")
    public final Single<Boolean> fetchSelfProfile(boolean init) {
        return SelfProfileApi.getUserInfo()
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(userInfoBean -> {
                    // RegisterEvent fires before the gender check, so listeners can see a start
                    // that ends in error -100.
                    if (init) {
                        getClient().post(new RegisterEvent(userInfoBean.getUserId()));
                    }
                    if (userInfoBean.getGender() == 2) {
                        throw new CodedException(-100, Utils.getApp().getString(StringRes.login_gender_forbidden));
                    }
                    // Settings are loaded for the new user id only after the gender check, so a
                    // rejected account leaves the settings cache untouched.
                    UserSettingCache.getInstance().load(userInfoBean.getUserId());
                    ObservableHub hub = ObservableHub.getInstance();
                    return hub.login(String.valueOf(userInfoBean.getUserId()))
                            .observeOn(SchedulerProvider.mainThread())
                            .flatMap(flag -> {
                                return SelfRepository.getInstance().applyUserInfo(userInfoBean);
                            })
                            .observeOn(SchedulerProvider.mainThread())
                            .map(this::connectLoginMqtt)
                            .doOnError(throwable -> {
                                throwable.printStackTrace();
                            })
                            .flatMap(flag -> {
                                return Single.zip(
                                        UserInfoRepository.getInstance().loadExtendInfos(Collections.singletonList(userInfoBean.getUserId())),
                                        SelfRepository.getInstance().fetchSelfFamilyId(),
                                        SelfRepository.getInstance().fetchCoinNum(1),
                                        SelfRepository.getInstance().fetchDiscountDeadline(),
                                        SelfRepository.getInstance().fetchVipInfo(),
                                        (flag1, familyResponse, coinNumRespond, discountDeadline, vipInfo) -> true
                                );
                            });
                });
    }

    /**
     * Subscribes to loginMqttObservable without waiting, so the login goes on while MQTT connects.
     * It returns its input unchanged, so it can sit inside map.
     */
    private SelfInfo.SelfInfoData connectLoginMqtt(SelfInfo.SelfInfoData result) throws Exception {
        loginMqttObservable().subscribe(Consumers.empty(), e -> Log.e(TAG, "loginUserMQTT exception", e));
        return result;
    }

    /**
     * Shared last step of every login method. The type tags MqttConnectedEvent and is kept in
     * loginType. The user topics are published only after success, in doAfterSuccess. Because
     * connectLoginMqtt enqueued its MQTT build on userQueue earlier, that build is queued ahead of
     * this publish. Any failure goes to handleLoginError.
     */
    @SuppressLint("CheckResult")
    public final Single<Boolean> loginWithType(int type, boolean isFirst) {
        loginType = type;
        return fetchSelfProfile(isFirst)
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(result -> connectAllMqtt())
                .map(result -> {
                    // Set before the events are posted, so a logout started by a listener sees a
                    // completed login and posts LogoutEvent.
                    mqttConnected = true;
                    getClient().post(new MqttConnectedEvent(type));
                    getClient().post(new LoginEvent(SelfInfoManager.getInstance().getInfo().getUserId()));
                    return result;
                })
                .doAfterSuccess(result -> connectUserMqtt().subscribe(Consumers.empty(), e -> Log.e(TAG, "loginUserMQTT exception", e)))
                .onErrorResumeNext(this::handleLoginError);
    }

    /**
     * Only a false result acts: it forces the same logout as a TokenInvalidEvent, with type 1 and
     * no message.
     */
    private void checkTokenValid(IsTokenValidBean result) throws Exception {
        if (!result.getValid()) {
            onTokenInvalid(null);
        }
    }

    /**
     * Starts a server token check without waiting for it and passes the login result through
     * unchanged. A failed check request is only logged. An invalid token later causes a logout.
     */
    @SuppressLint("CheckResult")
    private Boolean verifyToken(Boolean result) {
        PassportApi.isTokenValid()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::checkTokenValid, e -> Log.e(TAG, "isTokenValid exception", e));
        return result;
    }

    /**
     * Logs in again with the stored token, using type 0 and no first-login events. The token is
     * checked in the background afterwards.
     */
    @SuppressLint("CheckResult")
    public Single<Boolean> reloginWithSelf() {
        return loginWithType(0, false)
                .observeOn(SchedulerProvider.mainThread())
                .map(this::verifyToken);
    }

    /**
     * Gets the device flag, logs in with the access token, and stores the returned token before
     * the profile login runs as type 5. isFirst is true only when getRegister() is Boolean.TRUE,
     * so null counts as false.
     */
    @SuppressLint("CheckResult")
    public Single<Boolean> loginByDypns(String accessToken) {
        return ServiceLocator.get(FlagProvider.class).getFlag()
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(initDeviceFlag -> PassportApi.loginByDypns(accessToken))
                .observeOn(SchedulerProvider.mainThread())
                .map(result -> {
                    SelfInfoManager.getInstance().setToken(result.getToken());
                    return result;
                })
                .flatMap(result -> loginWithType(5, Boolean.TRUE.equals(result.getRegister())));
    }

    /**
     * Encodes the password with CommonUtil before sending it. After storing the token, it logs in
     * as type 2, never treated as a first login.
     */
    @SuppressLint("CheckResult")
    public Single<Boolean> loginByPassword(String phone, String password) {
        return PassportApi.loginByPhone(phone, CommonUtil.encodePassword(password))
                .observeOn(SchedulerProvider.mainThread())
                .map(result -> {
                    SelfInfoManager.getInstance().setToken(result.getToken());
                    return true;
                })
                .flatMap(initDeviceFlag -> loginWithType(2, false));
    }

    /**
     * Saves the entered profile fields first, then checks the phone if one is given. A failed
     * check still goes on, because onErrorReturnItem maps the error to true.
     */
    @SuppressLint("CheckResult")
    public Single<Boolean> loginByPhoneNumber(String nickName, Integer gender, String portrait, String signature, String address, Long birthday, String occupation, Integer voice, String phone) {
        return SelfRepository.getInstance()
                .updateSelfProfile(nickName, portrait, gender, signature, address, birthday, occupation, voice)
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(flag -> {
                    // A null or empty phone skips the phone check.
                    if (TextUtils.isEmpty(phone)) {
                        return Single.just(true);
                    }
                    return PhoneCheckApi.check(phone)
                            .map(result -> true)
                            .onErrorReturnItem(true);
                })
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(flag -> {
                    // The flag is true only for gender 0. A null gender gives false. The login
                    // then reuses the loginType stored by the previous attempt.
                    MainRepository.getInstance().setFlag(gender != null && gender == 0);
                    return loginWithType(loginType, false);
                });
    }

    /**
     * Same flow as loginByDypns, but with phone and code and type 3. The login counts as first
     * only when getRegister() is Boolean.TRUE.
     */
    @SuppressLint("CheckResult")
    public Single<Boolean> loginByPhoneCode(String phone, String code) {
        return ServiceLocator.get(FlagProvider.class).getFlag()
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(flag -> {
                    return PassportApi.loginByPhoneCode(phone, code);
                })
                .observeOn(SchedulerProvider.mainThread())
                .map(result -> {
                    SelfInfoManager.getInstance().setToken(result.getToken());
                    return result;
                })
                .flatMap(result -> loginWithType(3, Boolean.TRUE.equals(result.getRegister())));
    }

    /**
     * Same flow with type 4. Null is passed for two middle arguments of the third-party login.
     */
    @SuppressLint("CheckResult")
    public Single<Boolean> loginByTripartite(int dataSource, String code, String password) {
        return ServiceLocator.get(FlagProvider.class).getFlag()
                .observeOn(SchedulerProvider.mainThread())
                .flatMap(flag -> {
                    return PassportApi.loginByTripartite(dataSource, code, null, null, password);
                })
                .observeOn(SchedulerProvider.mainThread())
                .map(result -> {
                    SelfInfoManager.getInstance().setToken(result.getToken());
                    return result;
                })
                .flatMap(result -> loginWithType(4, Boolean.TRUE.equals(result.getRegister())));
    }

    /**
     * Handles one push message on the main thread in posting order. If the message fails to parse
     * as JSON or has no integer "type", it is logged and dropped before any listener sees it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressLint("CheckResult")
    public void onMQTTTNotify(MessageEvent orderedEvent) {
        int type;
        try {
            JSONObject json = new JSONObject(orderedEvent.getMessage());
            type = json.getInt("type");
        } catch (JSONException e) {
            Log.e(TAG, "onMQTTTNotify exception", e);
            return;
        }
        // The loop walks a copy, so a listener that calls addListener during onNotify does not
        // break the iteration.
        for (NotifyListener listener : new ArrayList<>(listeners)) {
            listener.onNotify(type, orderedEvent);
        }
        // Types with no case below reach only the listeners. Each known case parses the whole
        // message again with Gson into its own class.
        switch (type) {
            case 0: {
                TokenInvalidNotify tokenInvalidNotify = new Gson().fromJson(orderedEvent.getMessage(), TokenInvalidNotify.class);
                String token = SelfRepository.getInstance().getToken();
                // The push lists tokens that are no longer valid. Only a match with the current
                // token forces a logout, with type 1 and the punish info, and the handler then
                // returns. A list that does not contain this device's token is ignored.
                for (String tokenInvalid : (tokenInvalidNotify.getData()).getTokens()) {
                    if (tokenInvalid.equals(token)) {
                        scheduleLogin(false, 1, tokenInvalidNotify.getData().getPunishInfo())
                                .subscribe(Consumers.empty(), e -> {
                                    Log.e(TAG, "forceLogout exception", e);
                                });
                        return;
                    }
                }
                break;
            }
            case 1015: {
                MoLiaoMQTTLevelChangedNotify levelChangedNotify = new Gson().fromJson(orderedEvent.getMessage(), MoLiaoMQTTLevelChangedNotify.class);
                // The new level is stored on the cached own user. The event is posted in
                // doFinally, after the save finishes, so listeners reading the stored user see the
                // new value. It is posted even if the save fails.
                TUser selfUser = SelfRepository.getInstance().getSelfUser();
                if (selfUser != null) {
                    selfUser.setLevel(levelChangedNotify.getData().getLevel());
                    UserManager.getInstance().saveUsersAsync(Collections.singletonList(selfUser))
                            .doFinally(() -> getClient().post(levelChangedNotify))
                            .subscribe(Consumers.empty(), e -> Log.e(TAG, "update self userInfo exception", e));
                } else {
                    // With no cached own user, the level event is posted at once and nothing is
                    // saved.
                    getClient().post(levelChangedNotify);
                }
                break;
            }
            case 1016: {
                // Same flow as type 1015, but it sets the charm level field.
                MoLiaoMQTTCharmLevelChangedNotify levelChangedNotify = new Gson().fromJson(orderedEvent.getMessage(), MoLiaoMQTTCharmLevelChangedNotify.class);
                TUser selfUser = SelfRepository.getInstance().getSelfUser();
                if (selfUser != null) {
                    selfUser.setCharmLvl(levelChangedNotify.getData().getCharmLevel());
                    UserManager.getInstance().saveUsersAsync(Collections.singletonList(selfUser))
                            .doFinally(() -> getClient().post(levelChangedNotify))
                            .subscribe(Consumers.empty(), e -> Log.e(TAG, "update self userInfo exception", e));
                } else {
                    getClient().post(levelChangedNotify);
                }
                break;
            }
            case 2001: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), ClubCreatedNotify.class));
                break;
            }
            case 1005: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), ClubBeRemovedNotify.class));
                break;
            }
            case 1004: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), ClubDismissedNotify.class));
                break;
            }
            case 2002: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), LuckyGiftRewardNotify.class));
                break;
            }
            case 2003: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), LuckyGiftPondRewardNotify.class));
                break;
            }
            case 2004: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), GameBoxCreatedNotify.class));
                break;
            }
            case 2005: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), RoomGiftSentNotify.class));
                break;
            }
            case 2000: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), EggRewardNotify.class));
                break;
            }
            case 7011: {
                // A gift sent between the two sides of a call: the call room shows it.
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), GiftSentEvent.class));
                break;
            }
            case 2006: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), SystemNoticeNotify.class));
                break;
            }
            case 2007: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), CycleSystemNoticeChangedNotify.class));
                break;
            }
            // Only this case catches parse errors. A malformed 14017 payload is printed and
            // dropped, while in the other cases a Gson error leaves the handler.
            case 14017: {
                try {
                    BlackOPTEvent blackOPTEvent = new Gson().fromJson(orderedEvent.getMessage(), BlackOPTEvent.class);
                    getClient().post(blackOPTEvent);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                break;
            }
            case 1001012: {
                getClient().post(new Gson().fromJson(orderedEvent.getMessage(), MoLiaoMQTTInvitationRewardNotify.class));
                break;
            }
            // Only the bizId from the payload is passed on, wrapped in a ReportSecurityTokenEvent.
            // onReportSecurityTokenEvent then re-posts that event.
            case 1001013: {
                MoLiaoMQTTReportSecurityTokenNotify mqttReportSecurityTokenNotify = new Gson().fromJson(orderedEvent.getMessage(), MoLiaoMQTTReportSecurityTokenNotify.class);
                getClient().post(new ReportSecurityTokenEvent(mqttReportSecurityTokenNotify.getData().getBizId()));
                break;
            }
            case 1001014: {
                MoLiaoMQTTPromptNotify moLiaoMQTTPromptNotify = new Gson().fromJson(orderedEvent.getMessage(), MoLiaoMQTTPromptNotify.class);
                getClient().post(moLiaoMQTTPromptNotify);
                break;
            }
        }
    }

    /**
     * Forces a logout with type 1, no message and no server logout. checkTokenValid also calls
     * this with a null event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onTokenInvalid(TokenInvalidEvent event) {
        scheduleLogin(false, 1, null).subscribe(Consumers.empty(), e -> Log.e(TAG, "forceLogout exception", e));
    }

    /**
     * A module can force a logout with its own type. Unlike the token case, this one also tells
     * the server to log out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onModuleForceLogout(ModuleForceLogoutEvent event) {
        scheduleLogin(true, event.getType(), null)
                .subscribe(Consumers.empty(), e -> Log.e(TAG, "forceLogout exception", e));
    }

    /**
     * This and the handlers below re-post the same event object to the bus returned by
     * getClient(), without changing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedCertify(NeedCertifyEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedRealPerson(NeedRealPersonEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotEnoughMoney(NotEnoughMoneyEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportSecurityTokenEvent(ReportSecurityTokenEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMGreetLimited(IMGreetLimitedEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMVideoCallRefusedLimited(IMVideoCallRefusedLimitedEvent event) {
        getClient().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMUnreadLimited(IMUnreadLimitedEvent event) {
        getClient().post(event);
    }

    /**
     * No check for duplicates is made. Adding the same listener twice makes it receive each
     * message twice.
     */
    public void addListener(NotifyListener listener) {
        listeners.add(listener);
    }

    /**
     * Wraps one asynchronous MqttManager connect in a Single that succeeds on the connect
     * callback, or fails with an ApiException that carries the callback's code and message. The
     * password argument is the message prefix, a "|" and the token. For example, a prefix "R" and
     * token "abc" give "R|abc". The token is also passed on its own, with its expiry time.
     */
    public final Single<Boolean> connectMqttClient(
            MqttManager mqttManager,
            MQTTBean config,
            String message,
            boolean cleanSession
    ) {
        return Single.<Boolean>create(emitter -> {
            mqttManager.connect(
                    config.getServerUrl(),
                    String.valueOf(config.getPort()),
                    String.valueOf(config.getClientId()),
                    config.getUsername(),
                    message + "|" + config.getToken(),
                    cleanSession,
                    config.getToken(),
                    config.getExpireTime(),
                    new MqttManager.ConnectCallback() {
                        @Override
                        public void onSuccess() {
                            emitter.onSuccess(true);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            Log.e("mqtt", "mqtt连接出错" + errMsg);
                            emitter.onError(new ApiException(errCode, errMsg));
                        }
                    });
        }).subscribeOn(SchedulerProvider.mainThread());
    }

    /**
     * Static so it can be called without the instance. It always keeps one schedule: cancel(false)
     * stops future runs of the old task without interrupting a beat already running.
     */
    public static void scheduleHeartbeat(
            MqttManager mqtt,
            MqttManager.Message heatDelegate
    ) {
        if (mqtt != null) {
            // First beat after 1 second, then 30 seconds after each run ends. A null client
            // schedules nothing. Any earlier heartbeat task is cancelled first.
            Future<?> previous = heartbeatTask;
            if (previous != null) {
                previous.cancel(false);
            }
            heartbeatTask = CommonUtil.getScheduler().scheduleWithFixedDelay(
                    () -> sendHeartbeat(mqtt, heatDelegate),
                    1,
                    30,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * A run with a disconnected client sends nothing, but the schedule goes on and tries again 30
     * seconds later.
     */
    public static void sendHeartbeat(
            MqttManager mqtt,
            MqttManager.Message heatDelegate
    ) {
        if (mqtt.isConnected()) {
            TUser user = SelfRepository.getInstance().getSelfUser();

            // The payload always has clientId and timestamp. It has userId only when an own user
            // is cached.
            Map<String, Object> holder = new HashMap<>();
            holder.put("clientId", mqtt.getClientId());
            if (user != null) {
                holder.put("userId", user.getUserId());
            }
            long now = System.currentTimeMillis();
            // The timestamp is in whole seconds. For example, 12,345,678 ms becomes 12,345.
            holder.put("timestamp", now / 1000L);
            // Sent raw on the heartbeat message's topic and QoS, serialized with fastjson. A
            // failed send is only logged and not retried before the next scheduled run.
            mqtt.publishRaw(heatDelegate.getTopic(), JSON.toJSONString(holder), heatDelegate.getQos(), new IMqttActionListener() {
                @Override
                public void onFailure(IMqttToken cc, Throwable throwable) {
                    Log.d(getTag(), "onFailure: 心跳失败");
                }

                @Override
                public void onSuccess(IMqttToken cc) {

                }
            });
        }
    }
}
