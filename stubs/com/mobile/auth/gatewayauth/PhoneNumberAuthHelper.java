// Stand-in for the carrier one-tap login SDK's PhoneNumberAuthHelper. There is no SIM or carrier
// network here, so every environment check and token request fails with 600008 (no mobile
// network); the app then offers its SMS code login. It never hands out a token.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {
    public static final String CODE_NO_MOBILE_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public TokenResultListener authListener;
    public AuthUIControlClickListener uiClickListener;
    public String authSdkInfo;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void setAuthSDKInfo(String info) {
        authSdkInfo = info;
    }

    private void fail() {
        TokenResultListener listener = authListener;
        if (listener == null) {
            return;
        }
        TokenRet result = new TokenRet();
        result.code = CODE_NO_MOBILE_NETWORK;
        result.msg = "no mobile network";
        String json = result.toJsonString();
        MAIN.post(() -> listener.onTokenFailed(json));
    }

    public void checkEnvAvailable(int type) {
        fail();
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        MAIN.post(() -> listener.onTokenFailed("", CODE_NO_MOBILE_NETWORK));
    }

    public void getLoginToken(Context context, int timeout) {
        fail();
    }

    public void quitLoginPage() {
    }
}
