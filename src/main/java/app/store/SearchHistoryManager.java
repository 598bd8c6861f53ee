/*
 * Loads the saved search history from MmkvStore when the shared instance is created and keeps it
 * in the history field.
 */
package app.store;

import qj.SearchHistoryBean;

import app.common.MmkvStore;

public class SearchHistoryManager extends CacheBase {
    public static volatile SearchHistoryManager instance;

    public final Object lock = new Object();
    public SearchHistoryBean history;

    public SearchHistoryManager() {
        loadHistory();
    }

    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager();
                }
            }
        }
        return instance;
    }

    public final void loadHistory() {
        // A new SearchHistoryBean is built on every load and passed as the default to
        // getObjectOrDefault.
        history = MmkvStore.getDefaultStore().getObjectOrDefault("data_center_search_history", SearchHistoryBean.class, new SearchHistoryBean());
    }
}
