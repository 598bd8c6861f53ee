package social;

import com.blankj.utilcode.util.Utils;
import com.evdarex.third.beans.QQTokenBean;

import qqsdk.QQApi;

/**
 * Holds the QQ SDK entry and the callbacks of the login or share in progress. The QQ screens
 * (QQLoginActivity, QQShareActivity, QQShareQZoneActivity) run the SDK call and report to the
 * callback set here.
 */
public class QQManager {
    /**
     * The app's QQ Connect app id.
     */
    public static final String APP_ID = "";

    public static volatile QQManager instance;
    public QQApi api;
    public LoginCallback loginCallback;
    public ShareCallback shareCallback;

    public interface LoginCallback {
        void onSuccess(QQTokenBean token);

        void onError(int errorCode, String errorMsg);
    }

    public interface ShareCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    public static QQManager getInstance() {
        if (instance == null) {
            synchronized (QQManager.class) {
                if (instance == null) {
                    instance = new QQManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created on first use.
     */
    public synchronized QQApi getApi() {
        if (api == null) {
            api = QQApi.createInstance(APP_ID, Utils.getApp());
        }
        return api;
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public ShareCallback getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }
}
