package startup;

import app.user2.MainRepository;

import io.reactivex.Single;

/**
 * The hall module as an event source: when the app loads its configs at start it loads the
 * hall config, which the notice queue, the shop and the hall screens read from the cache, and the
 * intimacy levels, which the chat title and the level-up dialog read, and the dictionary, from
 * which the home rows, the user home and the Info page name a user's attributes.
 */
public class HallEventSource extends BaseEventSource {

    @Override
    public Single<Boolean> needsLogin() {
        return MainRepository.getInstance().getHallConfigOrLoad()
                .zipWith(MainRepository.getInstance().loadLevelConfig(), (config, levels) -> true)
                .zipWith(MainRepository.getInstance().loadDics(), (loaded, dics) -> loaded);
    }
}
