/*
 * Checks for an app update when a NeedUpgradeEvent arrives and runs the upgrade dialog on the top
 * activity. onNeedUpgrade calls StartStopCallback.onStop and asks ConfigManager for the update
 * result, a Single that itself emits a Single. finishUpgradeCheck calls onStart once the outer
 * check fails or the inner result finishes. A successful result opens an AppUpgradeDialog, kept
 * one per activity in dialogs. Confirming either hands off to the app market and exits the process
 * after two seconds, or downloads the APK in-app with progress shown on the button and in a
 * persistent notification.
 */
package app.notify;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.mobile.auth.R;
import com.evdarex.centralhub.services.config.beans.AndroidBean;
import com.evdarex.sliao.ui.widget.AppUpgradeDialog;
import com.evdarex.sliao.util.MarketUtils;

import config.ConfigProvider;
import app.api.Logger;
import app.api.StartStopCallback;
import app.holder.NeedUpgradeEvent;
import app.inject.ServiceLocator;
import app.user2.ConfigManager;
import app.user2.LoginManager;

import org.greenrobot.eventbus.Subscribe;

import result.ApiResult;

import text.StringFormatter;

import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;

public class UpgradeDialogManager {
    public static UpgradeDialogManager instance;
    /**
     * Weak keys drop an activity's dialog along with the activity; onCancel also removes it
     * explicitly.
     */
    public final WeakHashMap<Activity, AppUpgradeDialog> dialogs = new WeakHashMap<>();

    /**
     * Invoked after the user cancels the dialog. The check flow passes null, so only direct
     * callers of showUpgradeDialog receive it.
     */
    public interface UpgradeCallback {
        void onFinished();
    }

    public UpgradeDialogManager() {
        LoginManager.getInstance().getClient()
                .register(this);
    }

    public static UpgradeDialogManager getInstance() {
        if (instance == null) {
            instance = new UpgradeDialogManager();
        }
        return instance;
    }

    public final void dismissDialog(Activity activity) {
        AppUpgradeDialog dialog = dialogs.get(activity);
        if (dialog != null) {
            dialog.dismiss();
            dialogs.remove(activity);
        }
    }

    public void showUpgradeDialog(AndroidBean info, UpgradeCallback callback) {
        Activity activity = ActivityUtils.getTopActivity();
        // An existing dialog on the top activity is reused and not shown again. The listener below
        // is replaced on every call, so confirm and cancel act on the latest info and callback.
        AppUpgradeDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new AppUpgradeDialog(activity, info);
            dialog.show();

            dialogs.put(activity, dialog);
        }
        dialog.setListener(new AppUpgradeDialog.UpgradeListener() {
            @Override
            @SuppressLint("CheckResult")
            public void onConfirm(AppUpgradeDialog dialog) {
                // Mandatory and optional upgrades run the same steps, except that the optional
                // branch hides the cancel button during the download and shows it again in the
                // success handler.
                if (info.getMust()) {
                    // getMarket() is boxed, so Boolean.TRUE.equals treats null as false. If the
                    // market fails to open, control falls through to the in-app download below.
                    if (Boolean.TRUE.equals(info.getMarket())) {
                        boolean opened = MarketUtils.getInstance().openAppMarketForSelf(activity);
                        if (opened) {
                            // 2s后强制关闭当前应用
                            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 2, TimeUnit.SECONDS);
                        }
                        if (opened) {
                            return;
                        }
                    }
                    // The button stays disabled for the whole download, so further taps cannot
                    // start another one. It returns to the confirm text on success or shows the
                    // retry text on error.
                    dialog.setConfirmEnabled(false);
                    dialog.setConfirmText("0%");

                    ConfigManager.getInstance().downloadApk(info.getDownloadUrl(), (x, y) -> {
                                // Progress is x out of y as a truncated percentage: x = 512 and y
                                // = 2048 give 25. When y is 0, the float division yields Infinity
                                // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                                int progress = (int) ((float) x / 1.f / y * 100.f);
                                dialog.setConfirmText(progress + "%");
                                NotificationHelper.getInstance().showPersistentMessageNotification(
                                        Utils.getApp().getString(R.string.app_name),
                                        StringFormatter.format(
                                                Utils.getApp().getString(com.xiayueapp.love.R.string.app_notification_body_upgrade),
                                                progress));
                            }
                    )
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .flatMap(path -> {
                                // Runs on the main thread once the download yields a path. The
                                // progress notification is replaced by the success one, then the
                                // path goes to copyToClipboard, whose result ends the chain.
                                NotificationHelper.getInstance().cancelCallNotification();
                                NotificationHelper.getInstance().showPersistentMessageNotification(
                                        Utils.getApp().getString(R.string.app_name),
                                        Utils.getApp().getString(com.xiayueapp.love.R.string.app_notification_body_download_success));
                                return ConfigManager.getInstance().copyToClipboard(path);
                            })
                            .doFinally(() -> {
                                // cancelCallNotification runs again whether the chain succeeds or
                                // fails, including an error partway through the download.
                                NotificationHelper.getInstance().cancelCallNotification();
                            })
                            .subscribe(
                                    ignored -> {
                                        dialog.setConfirmEnabled(true);
                                        dialog.setConfirmText(Utils.getApp().getString(com.xiayueapp.love.R.string.app_dialog_upgrade_confirm));
                                    },
                                    throwable -> {
                                        ServiceLocator.get(Logger.class).error(throwable);
                                        dialog.setConfirmEnabled(true);
                                        dialog.setConfirmText(Utils.getApp().getString(com.xiayueapp.love.R.string.app_common_retry));
                                    }
                            );
                } else {
                    if (Boolean.TRUE.equals(info.getMarket())) {
                        boolean opened = MarketUtils.getInstance().openAppMarketForSelf(activity);
                        if (opened) {
                            // 2s后强制关闭当前应用
                            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 2, TimeUnit.SECONDS);
                        }
                        if (opened) {
                            return;
                        }
                    }
                    dialog.setCancelVisible(false);
                    dialog.setConfirmEnabled(false);
                    dialog.setConfirmText("0%");

                    ConfigManager.getInstance().downloadApk(info.getDownloadUrl(), (x, y) -> {
                                int progress = (int) ((float) x / 1.f / y * 100.f);
                                dialog.setConfirmText(progress + "%");
                                NotificationHelper.getInstance().showPersistentMessageNotification(
                                        Utils.getApp().getString(R.string.app_name),
                                        StringFormatter.format(
                                                Utils.getApp().getString(com.xiayueapp.love.R.string.app_notification_body_upgrade),
                                                progress));
                            }
                    )
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .flatMap(path -> {
                                NotificationHelper.getInstance().cancelCallNotification();
                                NotificationHelper.getInstance().showPersistentMessageNotification(
                                        Utils.getApp().getString(R.string.app_name),
                                        Utils.getApp().getString(com.xiayueapp.love.R.string.app_notification_body_download_success));
                                return ConfigManager.getInstance().copyToClipboard(path);
                            })
                            .doFinally(() -> {
                                NotificationHelper.getInstance().cancelCallNotification();
                            })
                            .subscribe(
                                    ignored -> {
                                        dialog.setCancelVisible(true);
                                        dialog.setConfirmEnabled(true);
                                        dialog.setConfirmText(Utils.getApp().getString(com.xiayueapp.love.R.string.app_dialog_upgrade_confirm));
                                    },
                                    throwable -> {
                                        ServiceLocator.get(Logger.class).error(throwable);
                                        dialog.setConfirmEnabled(true);
                                        dialog.setConfirmText(Utils.getApp().getString(com.xiayueapp.love.R.string.app_common_retry));
                                    }
                            );
                }
            }

            @Override
            public void onCancel(AppUpgradeDialog dialog) {
                // The dialog is closed and forgotten before the optional callback runs, so the
                // callback finds no dialog stored for that activity.
                dismissDialog(activity);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedUpgrade(NeedUpgradeEvent message) {
        // Balanced by finishUpgradeCheck through the two exits below: doOnError when the outer
        // check fails, and the inner doFinally otherwise.
        ServiceLocator.get(StartStopCallback.class).onStop();

        // 检查版本更新
        ConfigProvider configProvider = ServiceLocator.get(ConfigProvider.class);
        // If no ConfigProvider is registered yet, ConfigProvider's instance is registered and then read
        // back through the locator. Later lookups get the same instance.
        if (configProvider == null) {
            ServiceLocator.register(ConfigProvider.class, ConfigProvider.getInstance());
            configProvider = ServiceLocator.get(ConfigProvider.class);
        }

        ConfigManager.getInstance()
                .checkAppUpdate(configProvider)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(throwable -> finishUpgradeCheck())
                .subscribe(
                        result -> subscribeUpgradeInfo(result),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    /**
     * The only place that calls StartStopCallback.onStart for the check started in onNeedUpgrade.
     */
    public static void finishUpgradeCheck() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * doFinally restores StartStopCallback whether the inner result succeeds or fails, so a failed
     * response still ends the pause.
     */
    public static void subscribeUpgradeInfo(Single<ApiResult<AndroidBean>> result) throws Exception {
        result.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> finishUpgradeCheck())
                .subscribe(
                        apiResult -> handleUpgradeInfo(apiResult),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    public static void handleUpgradeInfo(ApiResult<AndroidBean> result) throws Exception {
        // A result that is not a success shows nothing. The dialog gets no callback here, so
        // cancelling it just closes it.
        if (result.isSuccess()) {
            getInstance().showUpgradeDialog(result.getData(), null);
        }
    }
}
