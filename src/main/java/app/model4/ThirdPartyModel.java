package app.model4;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.qqapi.QQLoginActivity;
import com.evdarex.third.beans.QQTokenBean;
import com.evdarex.third.beans.WeChatTokenBean;
import com.xiayueapp.love.R;

import social.QQManager;

/**
 * Signs the user in with a third-party account (QQ, WeChat) and hands back the account's token,
 * which the caller logs in or binds with on the app's server.
 */
public class ThirdPartyModel {

    /**
     * The package of the WeChat app.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * The code of an error that comes from a missing app.
     */
    public static final int ERROR_NOT_INSTALLED = -6;

    public static volatile ThirdPartyModel instance;

    public static ThirdPartyModel getInstance() {
        if (instance == null) {
            synchronized (ThirdPartyModel.class) {
                if (instance == null) {
                    instance = new ThirdPartyModel();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the QQ login screen over the top activity; the listener gets its outcome.
     */
    public void requestQqAuth(QqAuthListener listener) {
        QQManager.getInstance().setLoginCallback(new QQManager.LoginCallback() {
            @Override
            public void onSuccess(QQTokenBean token) {
                listener.onSuccess(token);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
        Activity activity = ActivityUtils.getTopActivity();
        activity.startActivity(new Intent(activity, QQLoginActivity.class));
    }

    /**
     * This build carries no WeChat SDK, so a WeChat login always ends in the "not installed"
     * error.
     */
    public void requestWeChatAuth(WeChatAuthListener listener) {
        listener.onError(ERROR_NOT_INSTALLED, Utils.getApp().getString(R.string.wechat_not_installed));
    }

    /**
     * After a WeChat number was copied: opens WeChat, where the user pastes it, when WeChat is
     * installed.
     */
    public void onWechatCopied() {
        if (AppUtils.isAppInstalled(WECHAT_PACKAGE)) {
            AppUtils.launchApp(WECHAT_PACKAGE);
        }
    }

    public interface QqAuthListener {
        void onSuccess(QQTokenBean bean);

        void onError(int code, String message);
    }

    public interface WeChatAuthListener {
        void onSuccess(WeChatTokenBean bean);

        void onError(int code, String message);
    }
}
