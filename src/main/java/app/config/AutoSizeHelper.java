/*
 * Keeps one lazily created shared instance. Its init method sets up AutoSize screen adaptation for
 * an Application with a 375 dp design width, then initializes the utility library. A separate
 * enabled flag can be read and set and is not consulted by init.
 */
package app.config;

import android.app.Application;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import com.blankj.utilcode.util.Utils;

public class AutoSizeHelper {
    public boolean enabled = false;
    public boolean initialized = false;
    public static AutoSizeHelper instance;

    public static AutoSizeHelper getInstance() {
        if (instance == null) {
            instance = new AutoSizeHelper();
        }
        return instance;
    }

    public void init(Application application) {
        AutoSize.checkAndInit(application);
        AutoSizeConfig.getInstance().setDesignWidthInDp(375);
        Utils.init(application);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
