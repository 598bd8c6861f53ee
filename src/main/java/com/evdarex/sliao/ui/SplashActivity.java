/*
 * Startup activity that runs a chain of asynchronous checks before handing off to login. onCreate
 * calls loadStartupData; its success leads to the privacy check, then the device id, then the
 * server config in checkVersion, then the configs in checkConfig, and finally navigateNext. Each
 * stage's failure shows a one-button dialog whose retry reruns that stage. Services are looked up
 * in ServiceLocator and are mostly registered on first use. Every Rx subscription is bound to
 * ON_DESTROY of its owner, so it is disposed when that owner is destroyed. The static helpers give
 * other screens an upgrade check followed by config loading, resource download and a caller's
 * runnable.
 */
package com.evdarex.sliao.ui;

import com.blankj.utilcode.util.AppUtils;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.api.DeviceIdProvider;
import app.api.FlagProvider;
import app.api.GuessModule;
import app.api.Logger;
import app.api.StateProvider;
import api.UserActivityMonitor;
import app.config.AutoSizeHelper;
import message.MessageProviderBase;
import app.http.HttpClientManager;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.notify.LoginManager;
import app.notify.RoomEnterGreeter;
import app.notify.UpgradeDialogManager;
import app.notice.NoticeQueue;
import app.registry.ModuleRegistry;
import app.store.ServerConfigManager;
import app.user2.ConfigManager;
import app.user2.SelfRepository;

import com.tencent.mmkv.MMKV;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.sliao.ui.widget.PrivacyPolicyDialog;
import com.evdarex.uikit.dialog.CommonDialog;
import com.xiayueapp.love.R;

import config.ConfigProvider;

import beauty.CameraHelper;

import schedulers.SchedulerProvider;

import media.VideoModule;

import functions.Consumers;

import provider.DeviceIdFactory;
import app.provider.ProfileProvider;
import app.provider.RoomProvider;
import provider.UserActivityMonitorFactory;
import app.provider.UserProvider;

import result.ApiResult;

import me.jessyan.autosize.internal.CancelAdapt;

import dispose.AutoDisposeHelper;

import io.reactivex.SingleSource;
import io.reactivex.Single;

/**
 * Implements CancelAdapt, the AutoSize marker interface for screens that opt out of its density
 * adaptation.
 */
public class SplashActivity extends AppCompatActivity implements CancelAdapt
{
    public static final String TAG = "SplashActivity";

    /**
     * Each error dialog is built on its first use and reused afterwards, so at most one instance
     * of each exists per activity.
     */
    public CommonDialog configErrorDialog;
    public CommonDialog analysisErrorDialog;
    public CommonDialog editionErrorDialog;

    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void checkConfig()
    {
        // Logger is registered on every call; FlagProvider is registered only when nothing is
        // bound yet.
        ServiceLocator.register(Logger.class, ProfileProvider.getInstance());
        if (ServiceLocator.get(FlagProvider.class) == null)
        {
            Log.e("init", "IHttpHeader is null");
            ServiceLocator.register(FlagProvider.class, RoomProvider.getInstance());
        }
        Log.i("测试", "开始检查配置1");

        // Camera preparation runs alongside the config load. Its failure is only logged and does
        // not stop startup.
        CameraHelper.prepareCamera()
                .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider.from(SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), error ->
                {
                    Log.w(TAG, "初始化美颜失败1: " + error.getLocalizedMessage());
                });

        // On success, onInitSuccess starts the resource download and navigates. On error, the
        // config dialog offers a retry of this whole method.
        ConfigManager.getInstance().loadAllConfigs()
                .observeOn(SchedulerProvider.getScheduler())
                .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider.from(SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ready -> onInitSuccess(ready), error ->
                {
                    showConfigError(error);
                });
    }

    public final void navigateNext()
    {
        // An empty or null token sends the user to the login-forbidden screen. Otherwise login
        // proceeds by device auth.
        if (TextUtils.isEmpty(SelfRepository.getInstance().getToken()))
            AppNavigator.getInstance().toLoginForbidden(SplashActivity.this,
                    null);
        else
            LoginManager.getInstance().loginByDeviceAuth(SplashActivity.this);
    }

    public final void checkPrivacyAgreement()
    {
        // Without the pending flag, the privacy dialog is shown and requireImei runs only after
        // the user confirms. With the flag, the flag provider is queried and the device id is
        // requested at once.
        if (!ConfigManager.getInstance().hasPendingFlag())
        {
            showPrivacyPolicy();
        }
        else
        {
            FlagProvider flags = ServiceLocator.get(FlagProvider.class);
            if (flags == null)
            {
                ServiceLocator.register(FlagProvider.class, RoomProvider.getInstance());
                flags = ServiceLocator.get(FlagProvider.class);
            }
            flags.getFlag();
            requireImei();
        }
    }

    public final void checkVersion()
    {
        Log.d("测试", "版本检查");
        // registerAll runs on every version check, including each retry from the edition dialog.
        ModuleRegistry.getInstance().registerAll();
        ConfigManager commonRepository = ConfigManager.getInstance();
        if (commonRepository == null)
        {
            return;
        }
        ConfigProvider configProvider;
        try
        {
            configProvider = ServiceLocator.get(ConfigProvider.class);
            if (configProvider == null)
            {
                Log.d("IConfigProvider", "IConfigProvider is null");
                ServiceLocator.register(ConfigProvider.class, ConfigProvider.getInstance());
                configProvider = ServiceLocator.get(ConfigProvider.class);
            }
            // The locally stored server config supplies the base URL before the network request.
            // It is also the value substituted if that request fails.
            ServerConfigBean localData = ServerConfigManager
                    .getInstance()
                    .getServerConfig();
            HttpClientManager.getInstance().setBaseUrl(localData.getData().getApiServer());

            // onErrorReturn substitutes the local config for a failed fetch, so the chain still
            // reaches onServerConfigLoaded and checkConfig. onVersionError and its retry dialog
            // are reached only when that fallback itself fails.
            commonRepository.fetchServerConfig(configProvider)
                    .onErrorReturn(error -> returnConfigOnError(localData, error))
                    .subscribeOn(SchedulerProvider.getScheduler())
                    .observeOn(SchedulerProvider.getScheduler())
                    .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider
                            .from(SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onServerConfigLoaded,
                            error -> onVersionError(error));
        }
        catch (Exception e)
        {
            // Any exception while building the chain, such as from the local config lookup, is
            // only printed. No dialog appears and startup does not continue from here.
            e.printStackTrace();
        }
    }

    public final void loadStartupData()
    {
        // MMKV is initialized only on this first registration of the state provider. A retry with
        // the provider already bound skips both steps.
        if (ServiceLocator.get(StateProvider.class) == null)
        {
            MMKV.initialize(this);
            ServiceLocator.register(StateProvider.class, UserProvider.getInstance());
        }

        // The value from observeActive is ignored. Success leads to the privacy check; an error
        // leads to the analysis dialog, whose retry calls this method again.
        ServiceLocator.get(StateProvider.class).observeActive()
                .subscribeOn(SchedulerProvider.getScheduler())
                .as(AutoDisposeHelper
                        .create(AndroidLifecycleScopeProvider.from(SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ready -> onStartupDataLoaded(ready), error -> onStartupDataError(error));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the AutoSizeHelper flag is already set, this instance finishes without running
        // startup. Otherwise it sets the flag and starts the chain.
        if (AutoSizeHelper.getInstance().isEnabled())
        {
            finish();
            return;
        }

        isTaskRoot();

        AutoSizeHelper.getInstance().setEnabled(true);
        loadStartupData();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // The monitor is created lazily on the first interaction and refreshed on every
        // interaction, the first included.
        if (ServiceLocator.get(UserActivityMonitor.class) == null)
        {
            ServiceLocator.register(UserActivityMonitor.class, UserActivityMonitorFactory.create());
        }
        ServiceLocator.get(UserActivityMonitor.class).refresh();
    }

    public final void requireImei()
    {
        Log.d("requireIMEI", "requireIMEI");
        DeviceIdProvider deviceIdProvider = ServiceLocator.get(DeviceIdProvider.class);
        if (deviceIdProvider == null)
        {
            ServiceLocator.register(DeviceIdProvider.class, DeviceIdFactory.create());
            deviceIdProvider = ServiceLocator.get(DeviceIdProvider.class);
        }
        // Both the id and an error lead to checkVersion, so a failed device id lookup does not
        // block startup; the id value itself is not used here.
        deviceIdProvider.getAndroidId()
                .subscribeOn(SchedulerProvider.getScheduler())
                .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider.from(SplashActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(imei -> onImeiLoaded(imei), error -> onImeiError(error));
    }

    public final void showPrivacyPolicy()
    {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        dialog.setListener(new PrivacyPolicyDialog.PolicyActionListener()
        {
            @Override
            public void onCancel(PrivacyPolicyDialog d)
            {
                // Declining the policy exits the whole app rather than just closing the dialog.
                AppUtils.exitApp();
            }

            @Override
            public void onConfirm(PrivacyPolicyDialog d)
            {
                d.dismiss();
                ConfigManager.getInstance().markAppReady();
                retryRequireImei(SplashActivity.this);
            }
        });
        dialog.show();
    }

    public final void showConfigError(Throwable error)
    {
        error.printStackTrace();
        Log.e(TAG, "配置失败: ", error);
        // The dialog is built only on the first config failure, so its message keeps that first
        // error's text even when a later retry fails for another reason.
        if (configErrorDialog == null)
            configErrorDialog = new CommonDialog(this)
                    .setTitle(getString(R.string.app_common_dialog_title))
                    .setMessage(getString(R.string.app_splash_configure_error) + error.getMessage())
                    .setSingleButton(true)
                    .setPositiveText(getString(R.string.app_common_retry))
                    .setListener(new CommonDialog.Listener()
                    {
                        @Override
                        public void onPositive(CommonDialog dialog)
                        {
                            dialog.dismiss();
                            retryCheckConfig(SplashActivity.this);
                        }

                        @Override
                        public void onNegative(CommonDialog dialog)
                        {
                            // These dialogs are single-button, so a negative click is unexpected
                            // and is only reported through GuessModule.
                            ServiceLocator.get(GuessModule.class).reportError(getTag(), "unexpected onNegativeClick");
                        }
                    });
        configErrorDialog.show();
    }

    public final void showAnalysisError()
    {
        if (analysisErrorDialog == null)
            analysisErrorDialog = new CommonDialog(this)
                    .setTitle(getString(R.string.app_common_dialog_title))
                    .setMessage(getString(R.string.app_splash_analysis_error))
                    .setSingleButton(true)
                    .setPositiveText(getString(R.string.app_common_retry))
                    .setListener(new CommonDialog.Listener()
                    {
                        @Override
                        public void onPositive(CommonDialog dialog)
                        {
                            dialog.dismiss();
                            // The retry restarts from the startup data, the first stage, and so
                            // passes through the privacy check again.
                            retryLoadStartupData(SplashActivity.this);
                        }

                        @Override
                        public void onNegative(CommonDialog dialog)
                        {
                            ServiceLocator.get(GuessModule.class).reportError(getTag(), "unexpected onNegativeClick");
                        }
                    });
        analysisErrorDialog.show();
    }

    public final void showEditionError()
    {
        if (editionErrorDialog == null)
            editionErrorDialog = new CommonDialog(this)
                    .setTitle(getString(R.string.app_common_dialog_title))
                    .setMessage(getString(R.string.app_splash_edition_error))
                    .setSingleButton(true)
                    .setPositiveText(getString(R.string.app_common_retry))
                    .setListener(new CommonDialog.Listener()
                    {
                        @Override
                        public void onPositive(CommonDialog dialog)
                        {
                            dialog.dismiss();
                            // The retry reruns the server config fetch and every stage that
                            // follows it.
                            SplashActivity.retryCheckVersion(SplashActivity.this);
                        }

                        @Override
                        public void onNegative(CommonDialog dialog)
                        {
                            ServiceLocator.get(GuessModule.class).reportError(getTag(), "unexpected onNegativeClick");
                        }
                    });
        editionErrorDialog.show();
    }

    /**
     * Logs a camera preparation failure with the same text that checkConfig uses inline.
     */
    public static void logBeautyInitError(Throwable error) throws Exception
    {
        Log.w(TAG, "初始化美颜失败1: " + error.getLocalizedMessage());
    }

    /**
     * The Boolean from loadAllConfigs is not checked; any success value starts the download and
     * the navigation.
     */
    private void onInitSuccess(Boolean ready) throws Exception
    {
        downloadDynamicResource(SplashActivity.this);
        navigateNext();
    }

    /**
     * The resource download is only started here, not awaited, so runnable runs right after the
     * download is subscribed.
     */
    public static void downloadThenRun(LifecycleOwner lifecycleOwner, Runnable runnable, Boolean unused) throws Exception
    {
        downloadDynamicResource(lifecycleOwner);
        runnable.run();
    }

    @SuppressLint({"AutoDispose", "CheckResult"})
    public static void prepareAndRun(LifecycleOwner lifecycleOwner, Runnable runnable)
    {
        // Unlike checkConfig, a failure here is only printed and the runnable is not run.
        ConfigManager.getInstance().loadAllConfigs()
                .observeOn(SchedulerProvider.getScheduler())
                .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ok -> downloadThenRun(lifecycleOwner, runnable, ok),
                        Throwable::printStackTrace);
    }

    /**
     * Requests the Android config; if an upgrade is offered the upgrade dialog is shown before
     * the configs are loaded and the runnable is run.
     */
    public static void checkUpgrade(LifecycleOwner lifecycleOwner, Runnable runnable)
    {
        ConfigManager commonRepository = ConfigManager.getInstance();
        if (commonRepository == null)
        {
            Log.e("CommonRepository", "CommonRepository is null");
            return;
        }
        try
        {
            ConfigProvider configProvider = ServiceLocator.get(ConfigProvider.class);
            if (configProvider == null)
            {
                ServiceLocator.register(ConfigProvider.class, ConfigProvider.getInstance());
                configProvider = ServiceLocator.get(ConfigProvider.class);
                // Module registration runs here only when the config provider had to be
                // registered.
                ModuleRegistry.getInstance().registerAll();
            }
            commonRepository.checkAppUpdate(configProvider)
                    .subscribeOn(SchedulerProvider.getScheduler())
                    .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(configSource -> onServerConfigObservable(lifecycleOwner, runnable, configSource),
                            Throwable::printStackTrace);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fallback for onErrorReturn in checkVersion: the fetch error is dropped and the cached config
     * is returned as the result.
     */
    public static ServerConfigBean returnConfigOnError(ServerConfigBean localData,
                                                       Throwable error) throws Exception
    {
        return localData;
    }

    private void onServerConfigLoaded(ServerConfigBean serverConfigBean) throws Exception
    {
        // The fetched config's API server replaces the base URL that was set from the cached copy,
        // before the config load starts.
        HttpClientManager.getInstance().setBaseUrl(serverConfigBean.getData().getApiServer());
        SplashActivity.retryCheckConfig(this);
    }

    private void onVersionError(Throwable error) throws Exception
    {
        showEditionError();
    }

    /**
     * Used as the upgrade dialog's continuation in onAndroidConfigResult; it only delegates to
     * prepareAndRun.
     */
    public static void checkAndRun(LifecycleOwner lifecycleOwner, Runnable runnable)
    {
        prepareAndRun(lifecycleOwner, runnable);
    }

    public static void onAndroidConfigResult(LifecycleOwner lifecycleOwner, Runnable runnable,
                                             ApiResult<AndroidBean> configResult) throws Exception
    {
        // When the Android config request succeeds, the runnable is reached only through the
        // continuation handed to showUpgradeDialog. A failed result skips the dialog and continues
        // at once.
        if (configResult.isSuccess())
        {
            AndroidBean configData = configResult.getData();
            UpgradeDialogManager.getInstance()
                    .showUpgradeDialog(configData, () -> checkAndRun(lifecycleOwner, runnable));
        }
        else
        {
            prepareAndRun(lifecycleOwner, runnable);
        }
    }

    /**
     * checkAppUpdate emits a single. This subscribes to that inner single for the
     * actual result.
     */
    public static void onServerConfigObservable(LifecycleOwner lifecycleOwner, Runnable runnable,
                                                Single<ApiResult<AndroidBean>> configSource) throws Exception
    {
        configSource.subscribeOn(SchedulerProvider.getScheduler())
                .as(AutoDisposeHelper.create(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(configResult -> onAndroidConfigResult(lifecycleOwner, runnable, configResult),
                        Throwable::printStackTrace);
    }

    public static void downloadDynamicResource(LifecycleOwner lifecycleOwner)
    {
        // The message provider is switched on and NoticeQueue's instance is obtained and discarded
        // before the download starts; neither step waits for the download.
        MessageProviderBase.getInstance().setActive(true);
        NoticeQueue.getInstance();
        // Unlike the other lookups in this class, VideoModule is not registered here if absent.
        // Its resources are prepared first, then flatMap chains the camera preparation, and the
        // final Boolean is only logged.
        ServiceLocator.get(VideoModule.class)
                .prepareResources()
                .subscribeOn(SchedulerProvider.getScheduler())
                .flatMap(ready -> createDynamicResourceObservable(ready))
                .as(AutoDisposeHelper
                        .create(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(success -> logDownloadSuccess(success),
                        error -> logDownloadError(error));
    }

    /**
     * The ready flag from prepareResources is ignored; camera preparation runs whatever its value.
     */
    public static SingleSource<Boolean> createDynamicResourceObservable(Boolean ready) throws Exception
    {
        return CameraHelper.prepareCamera();
    }

    public static void logDownloadSuccess(Boolean result) throws Exception
    {
        Log.d(TAG, "动态资源下载: " + result);
    }

    public static void logDownloadError(Throwable error) throws Exception
    {
        Log.w(TAG, "Download dy resource exception: " + error.getLocalizedMessage());
    }

    private void onStartupDataLoaded(Boolean unused) throws Exception
    {
        // The greeter instance is obtained and discarded before the privacy check.
        RoomEnterGreeter.getInstance();
        checkPrivacyAgreement();
    }

    private void onStartupDataError(Throwable error) throws Exception
    {
        showAnalysisError();
    }

    private void onImeiLoaded(String result) throws Exception
    {
        retryCheckVersion(this);
    }

    private void onImeiError(Throwable error) throws Exception
    {
        retryCheckVersion(this);
    }

    /**
     * These static retry helpers let dialog listeners and the privacy callback rerun a stage on
     * the given activity.
     */
    public static void retryCheckConfig(SplashActivity activity)
    {
        activity.checkConfig();
    }

    public static void retryCheckVersion(SplashActivity activity)
    {
        activity.checkVersion();
    }

    public static void retryLoadStartupData(SplashActivity activity)
    {
        activity.loadStartupData();
    }

    public static void retryRequireImei(SplashActivity activity)
    {
        activity.requireImei();
    }

    public static String getTag()
    {
        return TAG;
    }
}
