/*
 * Feeds register and login events to the Tracking SDK once it has been initialized with device
 * identifiers. Events arrive through LoginManager's client and are queued in pendingEvents.
 * Initialization waits for a pending flag or a privacy-agreed event, then gathers identifiers and
 * starts the SDK. After a five-second timer it marks tracking ready and flushes the queue. Until
 * then, every event stays queued.
 */
package app.notify;

import app.holder.LoggedInEvent;
import app.holder.PrivacyAgreedEvent;
import app.holder.RegisterEvent;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.datacenter.db.entity.TUser;

import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.SelfRepository;

import app.api.DeviceIdProvider;
import app.api.Logger;

import app.inject.ServiceLocator;

import config.ConfigProvider;

import schedulers.SchedulerProvider;

import io.reactivex.Single;

/*
 * @描述: 统计管理
 */
public class TrackingManager {


    public static TrackingManager instance;
    /**
     * 是否已经初始化
     */
    public boolean trackingReady = false;
    /**
     * Holds RegisterEvent and nested LoginEvent objects in arrival order until tracking is ready.
     */
    public final List<Object> pendingEvents = new LinkedList<>();


    public static TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }


    /**
     * If the pending flag is already set, identifiers are fetched now. Otherwise the manager
     * registers with ConfigManager's client and waits for onPrivacyAgreed to start the fetch.
     * Login registration happens in both cases.
     */
    public void init() {
        Tracking.setDebugMode(false);
        if (ConfigManager.getInstance().hasPendingFlag()) {
            fetchIdentifiers();
        } else {
            ConfigManager.getInstance().getClient()
                    .register(this);
        }
        LoginManager.getInstance().getClient().register(this);
    }

    @SuppressLint("CheckResult")
    public final void fetchIdentifiers() {
        final DeviceIdProvider deviceIdProvider = ServiceLocator.get(DeviceIdProvider.class);
        // Each identifier falls back to an empty string on error, so one failing provider does not
        // block initialization. The array order is OAID, Android ID, IMEI, MAC.
        Single.zip(deviceIdProvider.getOAID().onErrorReturnItem(""),
                        deviceIdProvider.getAndroidId().onErrorReturnItem(""),
                        deviceIdProvider.getImei().onErrorReturnItem(""),
                        deviceIdProvider.getMac().onErrorReturnItem(""),
                        (oaid, androidId, imei, mac) -> new Object[]{oaid, androidId, imei, mac})
                .observeOn(SchedulerProvider.main())
                .subscribe(values -> initTracking(values), ServiceLocator.get(Logger.class)::error);
    }

    private void initTracking(Object[] values) throws Exception {
        // Only the OAID is passed to the SDK; the other identifiers are fetched but not read here.
        String oaid = (String) values[0];
        LocalConfigBean localConfigBean = ServiceLocator.get(ConfigProvider.class).getLocalConfig();
        InitParameters initParameters = new InitParameters();
        initParameters.appKey = localConfigBean.getTrackingIO().getAppKey();
        initParameters.channelId = localConfigBean.getChannelCode();
        initParameters.oaid = TextUtils.isEmpty(oaid) ? null : oaid;
        Tracking.initWithKeyAndChannelId(Utils.getApp(), initParameters);
        // A single five-second countdown whose interval equals its length, so onTick has no work
        // and onFinish is what opens the queue.
        new CountDownTimer(5 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                trackingReady = true;
                flushEvents();
            }
        }.start();
    }

    /**
     * 注册事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegister(RegisterEvent register) {
        addEvent(register);
    }

    /**
     * 账号登录事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(app.holder.LoginEvent login) {
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // With no self user, the login is dropped rather than queued.
        if (selfUser == null) return;
        addEvent(new LoginEvent(selfUser.getUserId()));
    }

    /**
     * 隐私协议同意事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent privacyAgreed) {
        fetchIdentifiers();
    }

    /**
     * Each event is queued first and then flushed, so one added before tracking is ready waits for
     * the timer.
     */
    public final void addEvent(Object event) {
        pendingEvents.add(event);
        flushEvents();
    }

    public final void flushEvents() {
        if (trackingReady) {
            if (!pendingEvents.isEmpty()) {
                // Events go out in arrival order; objects of any other type are skipped but still
                // cleared.
                for (Object event : pendingEvents) {
                    if (event instanceof RegisterEvent) {
                        Tracking.setRegisterWithAccountID(String.valueOf(((RegisterEvent) event).getUserId()));
                    } else if (event instanceof LoginEvent) {
                        Tracking.setLoginSuccessBusiness(String.valueOf(((LoginEvent) event).getUserId()));
                    }
                }

                pendingEvents.clear();
            }
        }
    }

    /**
     * Carries only a user id and is separate from app.holder.LoginEvent, which onLogin converts
     * into this class.
     */
    public static final class LoginEvent {
        public final long userId;

        LoginEvent(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }
}
