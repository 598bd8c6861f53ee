package app.user2;

import org.greenrobot.eventbus.Subscribe;

import app.holder.SearchHistoryChangedEvent;

/**
 * Relays search history change events from app.store.SearchHistoryManager onto this manager's own bus.
 * Obtain it through getInstance so the repository receives it once.
 */
public class SearchHistoryManager extends BaseCallManager {
    public static volatile SearchHistoryManager instance;

    public SearchHistoryManager() {
        app.store.SearchHistoryManager.getInstance().getClient().register(this);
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

    @Subscribe
    public void onSearchHistoryChanged(SearchHistoryChangedEvent event) {
        getClient().post(event);
    }
}
