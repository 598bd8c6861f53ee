/*
 * Implements the empty LuckyModule marker as a lazily created singleton.
 */
package app.playprovider;

import app.play.LuckyModule;

/**
 * The app's LuckyModule.
 */
public class LuckyProvider implements LuckyModule {

    public static volatile LuckyProvider instance;

    public static LuckyProvider getInstance() {
        // Double-checked locking on the volatile field creates at most one instance under
        // concurrent first calls.
        if (instance == null) {
            synchronized (LuckyProvider.class) {
                if (instance == null) {
                    instance = new LuckyProvider();
                }
            }
        }
        return instance;
    }
}
