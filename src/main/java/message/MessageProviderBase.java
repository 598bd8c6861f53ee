package message;

/**
 * Whether the app's message providers are active: the splash activates them once the configs
 * they read have been loaded.
 */
public class MessageProviderBase {

    public static volatile MessageProviderBase instance;

    public volatile boolean active;

    public static MessageProviderBase getInstance() {
        if (instance == null) {
            synchronized (MessageProviderBase.class) {
                if (instance == null) {
                    instance = new MessageProviderBase();
                }
            }
        }
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
