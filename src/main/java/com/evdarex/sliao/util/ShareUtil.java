/*
 * Shares the user's share URL to chat sessions, to the timeline, or to QQ. Each public share
 * method first checks the third-party-share switch in ConfigProvider. It then loads the URL from
 * MainRepository and passes it to a send method, or to a report method that tells the callback the
 * share failed. Session and timeline shares go through PaymentManager, using either the
 * server-config icon URL or, in the with-icon variants, a local PNG of the launcher icon cached
 * under the external cache dir. QQ shares start QQShareActivity with a parameter bundle instead.
 */
package com.evdarex.sliao.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.qqapi.QQShareActivity;
import com.xiayueapp.love.R;

import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import sdk.PaymentManager;
import config.ConfigProvider;
import app.inject.ServiceLocator;
import schedulers.SchedulerProvider;
import social.QQManager;

public class ShareUtil {

    /**
     * 保存图片到文件
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String shareIconPath) {
        // The parent directory is created first. The method returns false if that fails, or if
        // opening or writing the file throws an IOException.
        if (!FileUtils.createOrExistsDir(FileUtils.getDirByPath(shareIconPath))) {
            return false;
        }
        File file = FileUtils.getFileByPath(shareIconPath);
        try {
            // 压缩图片
            FileOutputStream os = new FileOutputStream(file);
            // PNG is a lossless format, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getShareIconPath() {
        if (shareIconPath == null) {
            shareIconPath = Utils.getApp().getExternalCacheDir() + "/image/share_icon.png";
        }
        return shareIconPath;
    }

    // 准备分享图片
    public static String prepareShareIcon() {
        // An existing file is reused as is, so the launcher icon is decoded and written only the
        // first time. null is returned when saving fails, and the with-icon senders pass that null
        // on to PaymentManager.
        String originalShareIconPath = getShareIconPath();

        File file = new File(originalShareIconPath);
        if (file.exists()) {
            return originalShareIconPath;
        } else {
            Resources resources = Utils.getApp().getResources();
            // 解码应用图标并保存至本地
            Bitmap resource = BitmapFactory.decodeResource(resources, R.mipmap.app_ic_launcher);
            if (saveBitmapToFile(resource, originalShareIconPath)) {
                return originalShareIconPath;
            } else {
                return null;
            }
        }
    }

    /**
     * Filled lazily by getShareIconPath and kept for the life of the process.
     */
    public static String shareIconPath;


    /**
     * The title and summary come from string resources, and the icon is the server config's
     * share-icon URL. PaymentManager reports the outcome to the callback.
     */
    public static void sendLinkToSession(PaymentManager.ShareCallback callback, String url) throws Exception {
        PaymentManager.getInstance().shareLinkToSession(url,
                Utils.getApp().getString(R.string.app_share_title),
                Utils.getApp().getString(R.string.app_share_content),
                ConfigManager.getInstance().getCachedServerConfig().getData().getShareIcon(),
                callback);
    }

    /**
     * The throwable is dropped. The callback always receives code 1 and the generic share-failure
     * text, as in the other report methods.
     */
    public static void reportSendLinkError(PaymentManager.ShareCallback callback, Throwable throwable) throws Exception {
        callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
    }

    public static void sendLinkToTimeline(PaymentManager.ShareCallback callback, String url) throws Exception {
        PaymentManager.getInstance().shareLinkToTimeline(url,
                Utils.getApp().getString(R.string.app_share_title),
                Utils.getApp().getString(R.string.app_share_content),
                ConfigManager.getInstance().getCachedServerConfig().getData().getShareIcon(),
                callback);
    }

    public static void reportSendLinkTimelineError(PaymentManager.ShareCallback callback, Throwable throwable) throws Exception {
        callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
    }

    /**
     * Unlike sendLinkToSession, this passes a local file path from prepareShareIcon, which may
     * decode and write the icon inside the subscriber callback.
     */
    public static void sendLinkWithIconToSession(PaymentManager.ShareCallback callback, String result) throws Exception {
        PaymentManager.getInstance().shareLinkWithIconToSession(
                result,
                Utils.getApp().getString(R.string.app_share_title),
                Utils.getApp().getString(R.string.app_share_content),
                prepareShareIcon(),
                callback
        );
    }

    public static void reportSendLinkWithIconError(PaymentManager.ShareCallback callback, Throwable throwable) throws Exception {
        callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
    }

    public static void sendLinkWithIconToTimeline(PaymentManager.ShareCallback callback, String result) throws Exception {
        PaymentManager.getInstance().shareLinkWithIconToTimeline(
                result,
                Utils.getApp().getString(R.string.app_share_title),
                Utils.getApp().getString(R.string.app_share_content),
                prepareShareIcon(),
                callback
        );
    }

    public static void reportSendLinkWithIconTimelineError(PaymentManager.ShareCallback callback, Throwable throwable) throws Exception {
        callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
    }

    /**
     * 分享链接至会话
     *
     * @param callback 结果
     */
    @SuppressLint("CheckResult")
    public static void shareLinkToSession(PaymentManager.ShareCallback callback) {
        // When third-party sharing is off, the callback fails synchronously with code 1 and no URL
        // is loaded.
        if (!ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdShare()) {
            callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
            return;
        }

        // The URL is loaded on SchedulerProvider.get() with no observeOn, so the send or report
        // method runs on whichever thread delivers the result. The returned disposable is not
        // kept, which is why the CheckResult lint is suppressed.
        MainRepository.getInstance()
                .loadUserShareUrl()
                .subscribeOn(SchedulerProvider.get())
                .subscribe(shareUrl -> sendLinkToSession(callback, shareUrl), e -> reportSendLinkError(callback, e));
    }

    /**
     * Hands the share link to the QQ share screen with the parameters of the QQ SDK's default
     * share (req_type 1): title, summary, link and the icon URL from the server config.
     */
    public static void sendLinkToQQ(Activity activity, PaymentManager.ShareCallback callback, String url) throws Exception {
        // The QQ callback is registered on the shared QQManager before the screen starts, and it
        // forwards success and errors to the given callback unchanged.
        QQManager.getInstance().setShareCallback(new QQManager.ShareCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }
        });
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", Utils.getApp().getString(R.string.app_share_title));
        params.putString("summary", Utils.getApp().getString(R.string.app_share_content));
        params.putString("targetUrl", url);
        params.putString("imageUrl", ConfigManager.getInstance().getCachedServerConfig().getData().getShareIcon());
        // The bundle's entries are copied into the intent extras, where QQShareActivity reads
        // them.
        activity.startActivity(new Intent(activity, QQShareActivity.class).putExtras(params));
    }

    /**
     * Shares the link to a QQ chat through the QQ share screen.
     *
     * @param activity the screen the share starts from
     * @param callback the result
     */
    @SuppressLint("CheckResult")
    public static void shareLinkToQQ(Activity activity, PaymentManager.ShareCallback callback) {
        if (!ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdShare()) {
            callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
            return;
        }

        // Unlike the session and timeline methods, results are delivered on
        // SchedulerProvider.mainThread(), and sendLinkToQQ starts an activity from there. Failures
        // go through reportSendLinkError.
        MainRepository.getInstance()
                .loadUserShareUrl()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(shareUrl -> sendLinkToQQ(activity, callback, shareUrl), e -> reportSendLinkError(callback, e));
    }

    /**
     * 分享链接至朋友圈
     *
     * @param callback 结果
     */
    @SuppressLint("CheckResult")
    public static void shareLinkToTimeline(PaymentManager.ShareCallback callback) {
        if (!ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdShare()) {
            callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
            return;
        }

        MainRepository.getInstance()
                .loadUserShareUrl()
                .subscribeOn(SchedulerProvider.get())
                .subscribe(shareUrl -> sendLinkToTimeline(callback, shareUrl), e -> reportSendLinkTimelineError(callback, e));
    }

    /**
     * 带本地图标分享链接至会话
     */
    @SuppressLint("CheckResult")
    public static void shareLinkWithIconToSession(PaymentManager.ShareCallback callback) {
        if (!ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdShare()) {
            callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
            return;
        }

        MainRepository.getInstance()
                .loadUserShareUrl()
                .subscribeOn(SchedulerProvider.get())
                .subscribe(shareUrl -> sendLinkWithIconToSession(callback, shareUrl), e -> reportSendLinkWithIconError(callback, e));
    }

    /**
     * 带本地图标分享链接至朋友圈
     */
    @SuppressLint("CheckResult")
    public static void shareLinkWithIconToTimeline(PaymentManager.ShareCallback callback) {
        if (!ServiceLocator.get(ConfigProvider.class).getConfig().getEnableThirdShare()) {
            callback.onFailure(1, Utils.getApp().getString(R.string.app_util_share_fail));
            return;
        }

        MainRepository.getInstance()
                .loadUserShareUrl()
                .subscribeOn(SchedulerProvider.get())
                .subscribe(shareUrl -> sendLinkWithIconToTimeline(callback, shareUrl), e -> reportSendLinkWithIconTimelineError(callback, e));
    }
}
