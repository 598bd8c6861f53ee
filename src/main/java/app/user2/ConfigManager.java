/*
 * Prepares the app before login: it loads four configuration sets (API, privilege, level and charm
 * level) into their caches, compares a server-hosted version record with the installed version
 * code, downloads and installs an update package, and keeps a password in TeenPasswordManager.
 * Each config pairs a cached-or-fetch getter with a fetcher whose map step writes the cache.
 * prefetchConfigs zips the four getters and refreshes values that are already cached in the
 * background. Change events from the store clients are re-posted on this manager's own client.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.ActivateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CloseStateBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.LoginParam;
import com.evdarex.datacenter.http.modules.base.base.common.beans.SmsTzBean;
import com.evdarex.datacenter.http.modules.base.base.common.beans.WxPriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.VerifyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.charmLevel.beans.ConfigsBean;
import com.evdarex.datacenter.proxy.beans.ProvinceCityBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import result.ApiResult;

import app.store.ApiConfigCache;
import app.store.AppInfoCache;
import app.store.CharmLevelConfigCache;
import app.store.LevelConfigManager;
import app.store.PrivilegeConfigManager;
import app.store.ProvinceCityManager;
import app.store.ServerConfigManager;
import app.store.TeenPasswordManager;

import app.holder.ApiConfigEvent;
import app.holder.PrivacyAgreedEvent;
import app.holder.PrivilegeConfigChangedEvent;
import app.holder.ServerConfigChangedEvent;

import app.http.HttpClientManager;
import app.http.ProgressResponseBody;

import app.base.BaseApi;
import app.common.ChmodUtils;
import app.common.Defaults;
import app.inject.ServiceLocator;
import app.transfer.FileTransfer;
import app.api.MediaTaskManager;
import app.charm.CharmConfigApi;
import app.userlevel.UserLevelApi;
import app.privilege.PrivilegeApi;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import config.ConfigProvider;

import startup.AppInitializer;
import startup.BaseEventSource;

import api.CommonApi;
import agreement.AgreementListBean;

/**
 * 配置管理器（登录前）
 * 管理app启动、登陆前的一些准备工作，以及检测跟新等预备工作。
 */
public class ConfigManager extends BaseCallManager {
    /**
     * Log tag used by the four background-refresh error loggers below.
     */
    public final static String TAG = "b1";

    /**
     * getInstance reads this field without a lock; volatile makes a fully built instance visible
     * to other threads once it is assigned.
     */
    public volatile static ConfigManager instance;

    public ConfigManager() {
        // 转发配置变化消息
        ServerConfigManager.getInstance().getClient().register(this);
        ApiConfigCache.getInstance().getClient().register(this);
        PrivilegeConfigManager.getInstance().getClient().register(this);
        LevelConfigManager.getInstance().getClient().register(this);
        CharmLevelConfigCache.getInstance().getClient().register(this);
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists. The
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static ConfigManager getInstance() {
        if (null == instance) {
            synchronized (ConfigManager.class) {
                if (null == instance) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断需要有无更新
     */
    public static ApiResult<AndroidBean> checkVersion(AndroidBean result) throws Exception {

        if (result != null) {
            Log.d("版本对比", "本地:" + AppUtils.getAppVersionCode() + " 线上:" + result.getVersionCode());
            // Success only when the server's version code is strictly greater than the installed
            // one. Installed 120 against server 121 gives success(result); 121 against 121, or a
            // null record, gives ApiResult.empty().
            if (AppUtils.getAppVersionCode() < result.getVersionCode()) {
                return ApiResult.success(result);
            }
        } else {
            Log.d("版本", "获得的版本信息为空！");
        }

        return ApiResult.empty();
    }

    /**
     * Completes once all four configs are available and then every startup service's needsLogin()
     * Single has succeeded; an error in either stage fails the whole Single.
     */
    public Single<Boolean> loadAllConfigs() {
        return prefetchConfigs()
                .flatMap(success -> combineConfigLoads(success));
    }
	
	/**
	 * The emitter succeeds only from inside the onForeground() callback, so the caller's result waits until
	 * that callback fires.
	 */
	private void launchWhenForeground(String text, SingleEmitter<Boolean> emitter) throws Exception {
		// Fires once: on the first return to the foreground it removes itself, installs the
		// package at the given path and completes the emitter.
		Utils.OnAppStatusChangedListener listener = new Utils.OnAppStatusChangedListener() {
			@Override
			public void onForeground(Activity activity) {
				// Unregistering before installing keeps a later foreground switch from starting a
				// second install.
				AppUtils.unregisterAppStatusChangedListener(this);
				AppUtils.installApp(text);
				emitter.onSuccess(true);
			}

			@Override
			public void onBackground(Activity activity) {

			}
		};
		AppUtils.registerAppStatusChangedListener(listener);
		// If the subscriber disposes before the app returns to the foreground, the listener is
		// removed, so no install happens after cancellation.
		emitter.setCancellable(() -> AppUtils.unregisterAppStatusChangedListener(listener));
	}

    /**
     * 下载安装包
     */
    public Single<String> downloadApk(String url, ProgressResponseBody.ProgressListener listener) {
        // Emits the path reported by MediaTaskManager on success; subscribeOn makes startDownload
        // run on the main thread.
        return Single.<String>create(emitter -> startDownload(url, listener, emitter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static void reportProgress(SingleEmitter<String> emitter, ProgressResponseBody.ProgressListener listener, MediaTaskManager task, long current, long total) {
        // Progress is forwarded only while the download's Single is still subscribed. A null
        // listener is allowed and simply receives nothing.
        if (!emitter.isDisposed() && listener != null) {
            listener.onProgress(current, total);
        }
    }

    private void startDownload(String url, ProgressResponseBody.ProgressListener listener, SingleEmitter<String> emitter) throws Exception {
        // onSucceeded completes the Single with the reported path, and onFailed ends it with the
        // same Throwable; progress callbacks go through reportProgress.
        ServiceLocator.get(MediaTaskManager.class).startDownload(url, 6, false,
                (task, current, total) -> reportProgress(emitter, listener, task, current, total),
                new MediaTaskManager.TaskFailureListener() {
                    @Override
                    public void onFailed(MediaTaskManager task, Throwable e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onSucceeded(MediaTaskManager task, String path) {
                        emitter.onSuccess(path);
                    }
                });
    }

    /**
     * 检查app有无更新
     */
    public Single<Single<ApiResult<AndroidBean>>> checkAppUpdate(ConfigProvider configProvider) {

        // A cached server config must already exist here, because toString() and getData() are
        // called on it before any request. It is also the fallback if the fresh fetch fails.
        ServerConfigBean config = ServerConfigManager.getInstance().getServerConfig();
        Log.d("主页", "开始检查版本----5555--->" + config.toString());
        // Points the HTTP client at the cached API server before the server config fetch below is
        // subscribed.
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());

        // Uses map, not flatMap, so the outer Single emits the Single built by loadUpdateInfo
        // without subscribing to it; the caller subscribes to that inner Single to get the update
        // result. A failed server config fetch does not fail the outer Single, because the cached
        // config takes its place.
        return fetchServerConfig(configProvider)
                .onErrorReturn(throwable -> fallbackServerConfig(config, throwable))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> loadUpdateInfo(configProvider, result));
    }
    
    /**
     * Builds the version record address from the update host and path, adding the user id when
     * self info is loaded. Host H, path /v and user 42 give H/v?userId=42; without self info the
     * result is H/v. Fetch errors become a null record, so checkVersion returns empty. In every
     * outcome, disposal included, doFinally resets the HTTP base URL to this config's API server.
     */
    private Single<ApiResult<AndroidBean>> loadUpdateInfo(ConfigProvider configProvider, ServerConfigBean config) throws Exception {

        String url = config.getData().getUpdateUrl();
        String host = config.getData().getUpdateHost();
        SelfInfo.SelfInfoData info = SelfRepository.getInstance().getSelfInfo();
        String path = info == null ? host + url : host + url + "?userId=" + info.getUserId();
        return fetchAndroidConfig(path, configProvider)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> checkVersion(result))
                .onErrorReturn(auth -> checkVersion(fallbackAndroidConfig(auth)))
                .doFinally(() -> applyApiServer(config));
    }

    /**
     * 保存明文密码
     */
    public boolean saveSavedAccount(String text) {
        // Never overwrites: if a password is already stored, it returns false and leaves the
        // stored value unchanged.
        if (hasSavedAccount()) {
            return false;
        }
        TeenPasswordManager.getInstance().setPassword(text);
        return true;
    }

    /**
     * 清除明文密码
     */
    public boolean clearSavedAccount(String text) {
        // Nothing stored counts as already cleared. Otherwise text must be non-null, since equals
        // is called on it. The password is removed only on an exact match; a mismatch returns
        // false and keeps it.
        if (!hasSavedAccount()) {
            return true;
        }
        if (text.equals(TeenPasswordManager.getInstance().getPassword())) {
            TeenPasswordManager.getInstance().setPassword(null);
            return true;
        }
        return false;
    }

    /**
     * 是否保存了明文密码
     */
    public boolean hasSavedAccount() {
        return TeenPasswordManager.getInstance().getPassword() != null;
    }

    public boolean hasPendingFlag() {
        return AppInfoCache.getInstance().isOptionFour();
    }

    /**
     * Sets the persisted flag that hasPendingFlag reads, then posts PrivacyAgreedEvent on this
     * manager's client.
     */
    public void markAppReady() {
        AppInfoCache.getInstance().setOptionFour(true);
        getClient().post(new PrivacyAgreedEvent());
    }

    /**
     * Error consumers for the fire-and-forget refreshes in prefetchConfigs. They only log, so a
     * failed refresh leaves the previously cached value in place.
     */
    public static void logApiConfigError(Throwable e) throws Exception {
        Log.e(TAG, "getApiConfig exception", e);
    }

    public static void logPrivilegeConfigError(Throwable e) throws Exception {
        Log.e(TAG, "getPrivilegeConfigFromServer exception", e);
    }

    public static void logLevelConfigError(Throwable e) throws Exception {
        Log.e(TAG, "getLevelConfigFromServer exception", e);
    }

    public static void logCharmLevelConfigError(Throwable e) throws Exception {
        Log.e(TAG, "getCharmLevelConfigFromServer exception", e);
    }

    /**
     * onErrorReturn handler in checkAppUpdate: it drops the error and keeps the cached server
     * config, so the update check continues with the previous servers.
     */
    public static ServerConfigBean fallbackServerConfig(ServerConfigBean config, Throwable throwable) throws Exception {
        return config;
    }

    /**
     * A null record makes checkVersion log the empty case and return ApiResult.empty().
     */
    public static AndroidBean fallbackAndroidConfig(Throwable throwable) throws Exception {
        return null;
    }

    /**
     * Runs in the doFinally of the update check; serverConfig.getData() must be non-null.
     */
    public static void applyApiServer(ServerConfigBean serverConfig) throws Exception {
        HttpClientManager.getInstance().setBaseUrl(serverConfig.getData().getApiServer());
    }

    /**
     * zip combiner for combineConfigLoads: both needsLogin() values are dropped and each pair
     * yields true.
     */
    public static Boolean alwaysTrue(Boolean earlierResults, Boolean sourceResult) throws Exception {
        return true;
    }

    /**
     * zip combiner for prefetchConfigs. The four values have already been stored by the cache
     * steps, so this only signals that all four arrived.
     */
    public static Boolean allConfigsLoaded(ConfigBean apiConfig, com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean privilegeConfig, com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean levelConfig, ConfigsBean charmLevelConfig) throws Exception {
        return true;
    }

    /**
     * Each cache method stores the value in its store and returns the same object, so it can sit
     * in a map step without changing the stream.
     */
    public static ConfigBean cacheApiConfig(ConfigBean config) throws Exception {
        ApiConfigCache.getInstance().setConfig(config);
        return config;
    }

    public static com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean cachePrivilegeConfig(com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean config) throws Exception {
        PrivilegeConfigManager.getInstance().setConfig(config);
        return config;
    }

    public static com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean cacheLevelConfig(com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean config) throws Exception {
        LevelConfigManager.getInstance().setConfig(config);
        return config;
    }

    public static ConfigsBean cacheCharmLevelConfig(ConfigsBean config) throws Exception {
        CharmLevelConfigCache.getInstance().setConfig(config);
        return config;
    }

    public static ServerConfigBean cacheServerConfig(ServerConfigBean config) throws Exception {
        ServerConfigManager.getInstance().setServerConfig(config);
        return config;
    }

    public static AndroidBean passAndroidConfig(AndroidBean androidConfig) throws Exception {
        return androidConfig;
    }

    /**
     * Chains every startup service's needsLogin() Single with zipWith, which waits for all of them
     * and fails on the first error. With no services it emits true at once. With one service it
     * emits that service's own value. With three it builds ((s1 zip s2) zip s3) and emits true.
     */
    public static SingleSource<Boolean> combineConfigLoads(Boolean static_credential) throws Exception {
        List<BaseEventSource> sources = AppInitializer.getInstance().getServices();
        if (sources == null || sources.size() == 0) {
            return Single.just(true);
        }

        Single<Boolean> result = null;
        for (BaseEventSource source : sources) {
            if (result == null) {
                result = source.needsLogin();
            } else {
                result = result.zipWith(source.needsLogin(),
                        (earlierResults, sourceResult) -> alwaysTrue(earlierResults, sourceResult));
            }
        }

        return result;
    }

    /**
     * CheckResult is suppressed because the Disposables of the background refreshes below are
     * discarded.
     */
    @SuppressLint("CheckResult")
    public final Single<Boolean> prefetchConfigs() {
        // If a value is already cached, it is refreshed in the background and the getter in the
        // zip returns the cached copy at once. If nothing is cached, the getter fetches it and the
        // zip waits. Either way each config is requested once per call. Example: with the API
        // config cached and the privilege config missing, the API config is refreshed in the
        // background and the zip waits only for the privilege fetch.
        if (ApiConfigCache.getInstance().getConfig() != null) {
            Single<ConfigBean> configBeanObservable = fetchApiConfig();
            configBeanObservable.subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logApiConfigError(throwable));
        }
        if (PrivilegeConfigManager.getInstance().getConfig() != null) {
            Single<com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean> configsBeanObservable = fetchPrivilegeConfig();
            configsBeanObservable.subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logPrivilegeConfigError(throwable));
        }
        if (LevelConfigManager.getInstance().getConfig() != null) {
            Single<com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean> configsBeanObservable = fetchLevelConfig();
            configsBeanObservable.subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logLevelConfigError(throwable));
        }
        if (CharmLevelConfigCache.getInstance().getConfig() != null) {
            Single<ConfigsBean> configsBeanObservable = fetchConfigs();
            configsBeanObservable.subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> logCharmLevelConfigError(throwable));
        }
        // A failure in any of the four getters fails the result. subscribeOn moves this
        // subscription to the io scheduler, while the background refreshes above subscribe on the
        // calling thread.
        return Single.zip(getApiConfig(), getPrivilegeConfig(), getLevelConfig(), getConfigs(),
                (apiConfig, privilegeConfig, levelConfig, charmLevelConfig) -> allConfigsLoaded(apiConfig, privilegeConfig, levelConfig, charmLevelConfig))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Relays each event from the store clients to this manager's client, so its subscribers need
     * no registration with the stores.
     */
    @Subscribe
    public void onServerConfigChanged(ServerConfigChangedEvent e) {
        getClient().post(e);
    }

    @Subscribe
    public void onApiConfigChanged(ApiConfigEvent e) {
        getClient().post(e);
    }

    @Subscribe
    public void onPrivilegeConfigChanged(PrivilegeConfigChangedEvent e) {
        getClient().post(e);
    }

    /**
     * 获取接口配置
     */
    public Single<ConfigBean> getApiConfig() {
        // Returns the cached value if present; otherwise it fetches from the server, which also
        // fills the cache. The privilege, level and charm level getters follow the same pattern.
        ConfigBean result = getCachedApiConfig();
        if (null == result) {
            return fetchApiConfig();
        } else {
            return Single.just(result);
        }
    }

    /**
     * 获取当前 配置
     */
    public ConfigBean getCachedApiConfig() {
        return ApiConfigCache.getInstance().getConfig();
    }

    /**
     * 从服务器获取接口配置
     */
    public Single<ConfigBean> fetchApiConfig() {
        // The fetched config is written to ApiConfigCache on the main thread before it is passed
        // on.
        return BaseApi.getConfig()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(config -> cacheApiConfig(config));
    }

    /**
     * 获取特权配置
     */
    public Single<com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean> getPrivilegeConfig() {
        com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean result = getCachedPrivilegeConfig();
        if (null == result) {
            return fetchPrivilegeConfig();
        } else {
            return Single.just(result);
        }
    }

    /**
     * 获取当前 配置
     */
    public com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean getCachedPrivilegeConfig() {
        return PrivilegeConfigManager.getInstance().getConfig();
    }

    /**
     * 从服务器获取特权配置
     */
    public Single<com.evdarex.datacenter.http.modules.base.user.privilege.beans.ConfigsBean> fetchPrivilegeConfig() {
        // Unlike the other fetchers there is no switch to the main thread, so the cache write runs
        // on whichever thread PrivilegeApi emits on.
        return PrivilegeApi.fetchConfigs()
                .map(config -> cachePrivilegeConfig(config));
    }

    /**
     * 获取等级配置
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean> getLevelConfig() {
        com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean result = getCachedLevelConfig();
        if (null == result) {
            return fetchLevelConfig();
        } else {
            return Single.just(result);
        }
    }

    /**
     * 获取当前等级配置
     */
    public com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean getCachedLevelConfig() {
        return LevelConfigManager.getInstance().getConfig();
    }

    /**
     * 从服务器获取等级配置
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.level.beans.ConfigsBean> fetchLevelConfig() {
        return UserLevelApi.fetchConfigs()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(config -> cacheLevelConfig(config));
    }

    /**
     * 获取魅力等级配置
     */
    public Single<ConfigsBean> getConfigs() {
        ConfigsBean result = getCachedConfigs();
        if (null == result) {
            return fetchConfigs();
        } else {
            return Single.just(result);
        }
    }

    /**
     * 获取当前魅力等级配置
     */
    public ConfigsBean getCachedConfigs() {
        return CharmLevelConfigCache.getInstance().getConfig();
    }

    /**
     * 从服务器获取魅力等级配置
     */
    public Single<ConfigsBean> fetchConfigs() {
        return CharmConfigApi.getCharmConfigs()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(config -> cacheCharmLevelConfig(config));
    }

    public List<ProvinceCityBean> getProvinceCities() {
        return ProvinceCityManager.getInstance().getProvinceCities();
    }

    /**
     * Returns whatever ServerConfigManager holds; checkAppUpdate needs this to be non-null.
     */
    public ServerConfigBean getCachedServerConfig() {
        return ServerConfigManager.getInstance().getServerConfig();
    }

    /**
     * 获取服务器配置
     */
    public Single<ServerConfigBean> fetchServerConfig(ConfigProvider configProvider) {
        // Each successful fetch replaces the stored server config, which later becomes the
        // fallback in checkAppUpdate.
        return FileTransfer.fetchServerConfig(configProvider)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(config -> cacheServerConfig(config));
    }

    public long getServerTime() {
        return HttpClientManager.getInstance().getServerTime();
    }

    /**
     * 获取短信模板
     */
    public Single<SmsTzBean> fetchSmsTemplate(Long type) {
        return CommonApi.smsTemplate(type);
    }

    /**
     * 获取短信模板
     */
    public Single<SmsTzBean> fetchSmsSettings() {
        return CommonApi.smsSettings();
    }

    /**
     * 获取协议列表
     */
    public Single<AgreementListBean> fetchAgreementList() {
        return CommonApi.agreementList();
    }

    /**
     * 获取最新版本下载地址
     */
    public Single<AndroidBean> fetchAndroidConfig(String url, ConfigProvider configProvider) {
        // passAndroidConfig returns the record unchanged, so this step only moves delivery to the
        // main thread.
        return FileTransfer.fetchAndroidConfig(url, configProvider)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(config -> passAndroidConfig(config));
    }

    /**
     * 获取封号状态
     */
    public Single<CloseStateBean> fetchCloseState(LoginParam param) {
        return CommonApi.closeState(param);
    }

    /**
     * 发送验证短信
     */
    public Single<VerifyBean> fetchVerifyCode(String type, String captchaId, String captchaCode) {
        // Needs a ConfigProvider registered with ServiceLocator, with a loaded config that
        // supplies the channel code; Defaults.defaultText is passed as the first argument.
        ConfigProvider configProvider = ServiceLocator.get(ConfigProvider.class);
        return BaseApi.verifyPhone(Defaults.defaultText, type, captchaId, captchaCode, configProvider.getConfig().getChannelCode());
    }

    /**
     * 获取微信价格档次
     */
    public Single<WxPriceBean> fetchWxPrice() {
        return CommonApi.wxPrice();
    }

    /**
     * 获取广告
     */
    public Single<BannersBean> fetchBanners(int adType) {
        return CommonApi.banners(adType);
    }

    /**
     * 获取图形验证码
     */
    public Single<CaptchaBean> fetchCaptcha() {
        return CommonApi.captcha();
    }

    /**
     * Treats text as a file path: its mode is changed, then installApp is called with it, either
     * immediately or after the app returns to the foreground.
     */
    public Single<Boolean> copyToClipboard(String text) {
        ChmodUtils.chmod(644, text);
		// Copies immediately and returns true when AppUtils.isAppForeground() holds.
		if(AppUtils.isAppForeground()) {
			// Already in the foreground: the install starts now and the Single emits true without
			// waiting.
			AppUtils.installApp(text);
			return Single.just(true);	
		}

		// 应用不在前台时，等回到前台后再执行
        return Single.<Boolean>create(emitter -> launchWhenForeground(text, emitter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * 获取单个激活码
     */
    public Single<ApiResult<ActivateBean>> fetchActivation() {
        return CommonApi.activate();
    }
}
