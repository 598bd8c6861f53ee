// Stand-in for the QQ SDK's Tencent entry, under the name the code uses. There is no QQ app here:
// login and share answer onError (QQ not installed) on the main looper; a session set through
// setOpenId/setAccessToken is kept.
package qqsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class QQApi {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final QQToken token;

    private QQApi(String appId) {
        token = new QQToken(appId);
    }

    public static QQApi createInstance(String appId, Context context) {
        return new QQApi(appId);
    }

    private static int notInstalled(QQListener listener) {
        if (listener != null) {
            MAIN.post(() -> listener.onError(new QQError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "")));
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    public int login(Activity activity, String scope, QQListener listener) {
        return notInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, QQListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, QQListener listener) {
        notInstalled(listener);
    }

    public boolean isSessionValid() {
        return token.accessToken != null && token.openId != null && System.currentTimeMillis() < token.expiresAt;
    }

    public QQToken getToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    /** expiresIn is in seconds, as the QQ login answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        token.expiresAt = System.currentTimeMillis() + seconds * 1000;
    }

    /** Hands an activity result of a QQ call to its listener; nothing comes back here. */
    public static boolean handleResult(int requestCode, int resultCode, Intent data, QQListener listener) {
        return false;
    }
}
