/*
 * Starts the NetEase mobile security SDK with the product number and channel from local config,
 * and retries failed starts with growing delays. Once started, it answers each
 * ReportSecurityTokenEvent by fetching a token and sending it to the server. The constructor
 * starts the SDK at once when the config manager has its pending flag set; otherwise it waits on
 * the config bus for a PrivacyAgreedEvent. It also registers on the login bus. SDK callbacks are
 * posted through DeviceUtils before they reach the instance, and token requests are ignored until
 * a start has returned code 200.
 */
package app.conversation2;

import android.annotation.SuppressLint;
import android.util.Log;

import config.ConfigProvider;

import app.api.GuessModule;

import app.holder.PrivacyAgreedEvent;

import app.inject.ServiceLocator;

import app.user2.ConfigManager;
import app.user2.LoginManager;

import com.blankj.utilcode.util.Utils;
import com.netease.mobsec.WatchMan;
import com.netease.mobsec.WatchManConf;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;

import utils.DeviceUtils;
import com.blankj.utilcode.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import zh.SecurityApi;
import app.holder.ReportSecurityTokenEvent;

/**
 * 云盾 SDK 管理员类
 * 负责初始化网易云盾SDK，管理安全令牌的获取与上报
 */
public class MobSecManager {
    public static final String TAG = "j1";

    public static MobSecManager instance;
    /**
     * Counts failed starts, capped at 6, and sets the retry delay.
     */
    public int retryCount;
    /**
     * Set only by an init result of 200; it gates token requests.
     */
    public boolean initialized;

    public MobSecManager() {
        this.initialized = false;
        this.retryCount = 0;
        if (ConfigManager.getInstance().hasPendingFlag()) {
            initFromConfig();
        } else {
            ConfigManager.getInstance().getClient().register(this);
        }
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * 获取单例实例
     */
    public static MobSecManager getInstance() {
        if (instance == null) {
            instance = new MobSecManager();
        }
        return instance;
    }

    /**
     * 初始化网易云盾SDK
     */
    public final void initSdk(String productNumber, WatchManConf watchManConf) {
        // An empty product number turns the SDK off: nothing is started and no retry is scheduled.
        if (StringUtils.isEmpty(productNumber)) {
            Log.i(TAG, "未启用云盾");
            return;
        }
        // The result callback is not handled inline. It is handed to scheduleInitResult, so
        // onInitResult runs from a DeviceUtils post.
        WatchMan.init(Utils.getApp(), productNumber, watchManConf, (code, msg) -> scheduleInitResult(productNumber, watchManConf, code, msg));
    }

    /**
     * 处理SDK初始化结果，失败时实现指数退避重试
     *
     * @param productNumber 产品编号
     * @param conf          SDK配置
     * @param code          初始化结果码
     * @param msg           结果消息
     */
    private void onInitResult(int code, String msg, String productNumber, WatchManConf conf) {
        ServiceLocator.get(GuessModule.class).info(TAG, "NeteaseMobSec init OnResult, code = " + code + " msg = " + msg);
        if (code == 200) {
            this.initialized = true;
            return;
        }
        // The delay is 2^retryCount seconds, taken after the increment. The first failure waits
        // 2000 ms and the second 4000 ms; from the sixth failure on, the delay stays at 64000 ms.
        if (this.retryCount < 6) {
            this.retryCount = this.retryCount + 1;
        }
        DeviceUtils.postDelayed(() -> retryInit(productNumber, conf), (long) (Math.pow(2.0d, this.retryCount) * 1000.0d));
    }

    /**
     * 延迟后重试SDK初始化
     *
     * @param productNumber 产品编号
     * @param conf          SDK配置
     */
    private void retryInit(String productNumber, WatchManConf conf) {
        initSdk(productNumber, conf);
    }

    /**
     * 调度SDK初始化结果处理
     *
     * @param productNumber 产品编号
     * @param conf          SDK配置
     * @param code          初始化结果码
     * @param msg           结果消息
     */
    private void scheduleInitResult(String productNumber, WatchManConf conf, int code, String msg) {
        DeviceUtils.postDelayed(() -> onInitResult(code, msg, productNumber, conf), 0L);
    }

    /**
     * 验证安全令牌并上报服务器
     *
     * @param securityTokenEvent 安全令牌事件
     * @param token              令牌值
     */
    public static void reportSecurityToken(ReportSecurityTokenEvent securityTokenEvent, String token) {
        SecurityApi.report(securityTokenEvent.getBizId(), token)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> {
                    logVerifyError(throwable);
                });
    }

    /**
     * 处理安全令牌获取结果
     *
     * @param securityTokenEvent 安全令牌事件
     * @param code               结果码
     * @param msg                结果消息
     * @param token              令牌值
     */
    public static void onTokenResult(ReportSecurityTokenEvent securityTokenEvent, int code, String msg, String token) {
        ServiceLocator.get(GuessModule.class).info(TAG, "NeteaseMobSec getTokenAsync OnResult, code = " + code + " msg = " + msg);
        // The token is reported whatever the result code is; the code and message only reach the
        // log.
        DeviceUtils.post(() -> reportSecurityToken(securityTokenEvent, token));
    }

    /**
     * 从配置信息初始化SDK
     */
    public final void initFromConfig() {
        LocalConfigBean localConfig = ServiceLocator.get(ConfigProvider.class).getLocalConfig();
        WatchManConf watchManConf = new WatchManConf();
        // APK collection is switched on and sensor collection off for this SDK configuration.
        watchManConf.setCollectApk(true);
        watchManConf.setCollectSensor(false);
        watchManConf.setChannel(localConfig.getChannelCode());
        initSdk(localConfig.getNeteaseMobSec().getProductNumber(), watchManConf);
    }


    /**
     * 隐私政策同意事件处理，触发SDK初始化
     *
     * @param privacyAgreedEvent 隐私政策同意事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent privacyAgreedEvent) {
        initFromConfig();
    }

    /**
     * 安全令牌上报事件处理，获取并上报令牌
     *
     * @param securityTokenEvent 安全令牌事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onReportSecurityTokenEvent(ReportSecurityTokenEvent securityTokenEvent) {
        if (!this.initialized) {
            return;
        }
        // 3000 is the timeout handed to the SDK for the asynchronous token fetch.
        WatchMan.getTokenAsync(3000, (code, msg, token) -> {
            onTokenResult(securityTokenEvent, code, msg, token);
        });
    }

    /**
     * 记录令牌验证错误
     *
     * @param error 异常对象
     */
    public static void logVerifyError(Throwable error) throws Exception {
        Log.e(TAG, "ClientVerify exception", error);
    }
}
