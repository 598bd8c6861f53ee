/*
 * Lazily creates one shared AccountManager on the first getInstance call and returns that same
 * object afterwards.
 */
package app.store;

public class AccountManager extends CacheBase {
    public static AccountManager instance = null;

    public AccountManager() {

    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }
}
