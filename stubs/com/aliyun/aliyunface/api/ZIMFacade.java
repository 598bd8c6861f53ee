// Stand-in for Aliyun face verification's ZIMFacade. There is no camera or face service here, so
// verify() always answers that the check did not pass (code 2006); it never certifies anyone.
package com.aliyun.aliyunface.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZIMFacade {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_USER_CANCELLED = 1003;
    public static final int CODE_VERIFY_FAILED = 2006;

    public static boolean installed;

    public static void install(Context context) {
        installed = true;
    }

    /** The device description sent to the server with a certification request. */
    public static String getMetaInfos(Context context) {
        return "{\"deviceType\":\"android\",\"zimVer\":\"stand-in\"}";
    }

    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ZIMResponse response = new ZIMResponse();
            response.code = CODE_VERIFY_FAILED;
            response.reason = "face verification is not available";
            callback.response(response);
        });
    }
}
