package app.provider;

import app.api.StateProvider;
import app.store.SelfInfoManager;
import io.reactivex.Single;

/**
 * The app's StateProvider: the startup data is the signed-in user's stored info (token, id,
 * profile), which SelfInfoManager reads from MMKV. It is active once that has been read.
 */
public class UserProvider implements StateProvider {

    public static volatile UserProvider instance;

    public volatile boolean active;

    public static UserProvider getInstance() {
        if (instance == null) {
            synchronized (UserProvider.class) {
                if (instance == null) {
                    instance = new UserProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored user info when subscribed; a stored record that cannot be read ends in an
     * error.
     */
    @Override
    public Single<Boolean> observeActive() {
        return Single.fromCallable(() -> {
            SelfInfoManager.getInstance();
            active = true;
            return true;
        });
    }

    @Override
    public boolean isActive() {
        return active;
    }
}
