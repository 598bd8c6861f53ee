/*
 * Provides a lazily built, double-checked singleton that holds two lock objects and inherits
 * getClient() from CacheBase, with no data of its own.
 */
package app.store;

public class SharedCache extends CacheBase {
    public static volatile SharedCache instance;

    public final Object lockA = new Object();
    public final Object lockB = new Object();

    public static SharedCache getInstance() {
        if (instance == null) {
            synchronized (SharedCache.class) {
                if (instance == null) {
                    instance = new SharedCache();
                }
            }
        }
        return instance;
    }

}
