// Stand-in for NetEase mobsec's WatchMan (device risk SDK): init succeeds for a product number, and
// a token request answers a token made on this device. Callbacks come on the main looper.
package com.netease.mobsec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class WatchMan {
    public static final int CODE_OK = 200;
    public static final int CODE_NOT_INITIALIZED = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static String productNumber;

    private WatchMan() {
    }

    public static void init(Context context, String productNumber, WatchManConf conf, InitCallback callback) {
        WatchMan.productNumber = productNumber;
        MAIN.post(() -> callback.onResult(CODE_OK, "init success"));
    }

    public static void getTokenAsync(int timeout, GetTokenCallback callback) {
        String token = productNumber == null ? "" : UUID.randomUUID().toString();
        int code = productNumber == null ? CODE_NOT_INITIALIZED : CODE_OK;
        MAIN.post(() -> callback.onResult(code, code == CODE_OK ? "ok" : "not initialized", token));
    }

    /** The result of init. */
    public interface InitCallback {
        void onResult(int code, String msg);
    }

    /** The result of a token request. */
    public interface GetTokenCallback {
        void onResult(int code, String msg, String token);
    }
}
