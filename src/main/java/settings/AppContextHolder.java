package settings;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Gives code without a context of its own the application context.
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context getContext() {
        return Utils.getApp();
    }
}
