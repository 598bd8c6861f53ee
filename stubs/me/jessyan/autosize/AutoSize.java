// Stand-in for AutoSize's AutoSize: turns the adaptation on.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {
    private AutoSize() {
    }

    public static void checkAndInit(Application application) {
        AutoSizeConfig.getInstance().initialized = true;
    }
}
