/*
 * Holds one shared AppStateManager, created on the first getInstance call with double-checked
 * locking on the class so that concurrent first callers get a single object.
 */
package app.store;

public final class AppStateManager extends CacheBase {
    public static volatile AppStateManager instance;
    public AppStateManager(){

    }
    public static AppStateManager getInstance() {
        if (instance == null) {
            synchronized (AppStateManager.class) {
                if (instance == null) {
                    instance = new AppStateManager();
                }
            }
        }
        return instance;
    }
}
