/*
 * Adds no members of its own; getInstance lazily creates one shared instance using double-checked
 * locking.
 */
package app.user2;

public class SharedStore extends BaseCallManager {
	
	public volatile static SharedStore instance;
	
	public static SharedStore getInstance() {
		if (null == instance) {
			synchronized (SharedStore.class) {
				if (null == instance) {
					instance = new SharedStore();
				}
			}
		}
		return instance;
	}
}
