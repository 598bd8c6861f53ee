package provider;

import api.UserActivityMonitor;
import config.ConfigProvider;

/**
 * Creates the UserActivityMonitor that the splash registers. Interactions go to the app's
 * ConfigProvider, which records the time of the last one for every screen.
 */
public class UserActivityMonitorFactory {

    public static UserActivityMonitor create() {
        return () -> ConfigProvider.getInstance().refresh();
    }
}
