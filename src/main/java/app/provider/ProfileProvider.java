package app.provider;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;

import app.api.Logger;

/**
 * The app's Logger: it shows the user short messages as toasts. showShort and showLong take
 * a string resource id (short and long toast), info and debug a text, error a failure's message.
 */
public class ProfileProvider implements Logger {

    public static final String TAG = "ProfileProvider";

    public static volatile ProfileProvider instance;

    public static ProfileProvider getInstance() {
        if (instance == null) {
            synchronized (ProfileProvider.class) {
                if (instance == null) {
                    instance = new ProfileProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void showShort(int messageId) {
        ToastUtils.showShort(messageId);
    }

    @Override
    public void showLong(int messageId) {
        ToastUtils.showLong(messageId);
    }

    @Override
    public void debug(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    /**
     * The failure is logged; its message, when it has one, is shown.
     */
    @Override
    public void error(Throwable error) {
        Log.w(TAG, "error", error);
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            ToastUtils.showShort(error.getMessage());
        }
    }

    @Override
    public void info(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }
}
