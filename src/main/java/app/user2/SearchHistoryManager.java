package app.user2;

import org.greenrobot.eventbus.Subscribe;

import app.holder.SearchHistoryChangedEvent;

import app.store.SearchHistoryRepository;

/**
 * Relays search history change events from SearchHistoryRepository onto this manager's own bus.
 * Obtain it through getInstance so the repository receives it once.
 */
public class SearchHistoryManager extends BaseCallManager {
    public static volatile SearchHistoryManager instance;

    public SearchHistoryManager() {
        SearchHistoryRepository.getInstance().getEventBus().register(this);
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
        getEventBus().post(event);
    }
}
