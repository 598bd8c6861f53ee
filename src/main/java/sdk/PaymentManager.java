package sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

/**
 * The app's entry to Alipay and WeChat: app payment and WeChat link sharing. No payment SDK is
 * bundled with this build, so a payment is never completed here: every order is answered as not
 * paid (the server decides an order's real state), and a share is answered as failed. Results
 * arrive on the main thread, as the SDKs deliver them.
 */
public class PaymentManager {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * The payment or share did not go through.
     */
    public static final int ERROR_FAILED = 1;
    /**
     * The user left the payment without paying.
     */
    public static final int ERROR_CANCELLED = 2;

    public static volatile PaymentManager instance;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface AlipayCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    public interface WeChatPayCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    public interface ShareCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager();
                }
            }
        }
        return instance;
    }

    public boolean isAlipayInstalled() {
        return AppUtils.isAppInstalled(ALIPAY_PACKAGE);
    }

    public boolean isWeChatInstalled() {
        return AppUtils.isAppInstalled(WECHAT_PACKAGE);
    }

    /**
     * Pays the signed Alipay order string. Without the Alipay SDK the order stays unpaid.
     */
    public void payByAlipay(Activity activity, String orderInfo, AlipayCallback callback) {
        if (!isAlipayInstalled()) {
            handler.post(() -> callback.onError(ERROR_FAILED, getString(R.string.app_common_app_not_installed)));
            return;
        }
        handler.post(() -> callback.onError(ERROR_CANCELLED, getString(R.string.third_pay_cancel)));
    }

    /**
     * Pays a WeChat prepay order. Without the WeChat SDK the order stays unpaid.
     */
    public void payByWeChat(String appId, String partnerId, String prepayId, String packageValue,
            String nonceStr, String timestamp, String sign, WeChatPayCallback callback) {
        if (!isWeChatInstalled()) {
            handler.post(() -> callback.onError(ERROR_FAILED, getString(R.string.app_common_app_not_installed)));
            return;
        }
        handler.post(() -> callback.onError(ERROR_CANCELLED, getString(R.string.third_pay_cancel)));
    }

    /**
     * Shares a web link to a WeChat chat; iconUrl is the thumbnail's address.
     */
    public void shareLinkToSession(String url, String title, String description, String iconUrl, ShareCallback callback) {
        share(callback);
    }

    /**
     * Shares a web link to the WeChat timeline; iconUrl is the thumbnail's address.
     */
    public void shareLinkToTimeline(String url, String title, String description, String iconUrl, ShareCallback callback) {
        share(callback);
    }

    /**
     * Shares a web link to a WeChat chat with a thumbnail read from a local file.
     */
    public void shareLinkWithIconToSession(String url, String title, String description, String iconPath, ShareCallback callback) {
        share(callback);
    }

    /**
     * Shares a web link to the WeChat timeline with a thumbnail read from a local file.
     */
    public void shareLinkWithIconToTimeline(String url, String title, String description, String iconPath, ShareCallback callback) {
        share(callback);
    }

    private void share(ShareCallback callback) {
        int message = isWeChatInstalled() ? R.string.app_util_share_fail : R.string.app_common_app_not_installed;
        handler.post(() -> callback.onFailure(ERROR_FAILED, getString(message)));
    }

    private static String getString(int resId) {
        return Utils.getApp().getString(resId);
    }
}
