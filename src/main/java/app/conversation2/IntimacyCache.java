package app.conversation2;

import android.util.Log;

import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.holder.LogoutEvent;
import app.store.IntimacyLevelConfigCache;
import app.user.extend.UserExtendApi;
import app.user2.LoginManager;

import bean.StatsBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Memory cache of the signed-in user's intimacy with other users, filled from the server's
 * intimacy list and cleared on logout. Loads are reported to the listener, and so is each user whose
 * newly loaded score reaches a higher level than the cached one.
 */
public class IntimacyCache {
    public static final String TAG = "IntimacyCache";
    private static IntimacyCache instance;

    public final Map<Long, StatsBean> cache = new HashMap<>();
    /**
     * Users whose background load is in flight, so they are not asked for twice.
     */
    public final Set<Long> requesting = new HashSet<>();
    private final CompositeDisposable loads = new CompositeDisposable();
    public IntimacyListener listener;

    /**
     * Told when intimacy values were loaded, or when one user's value changed.
     */
    public interface IntimacyListener {
        void onUsersLoaded(IntimacyCache cache, List<StatsBean> beans);

        void onUserUpdated(IntimacyCache cache, StatsBean bean);
    }

    public static IntimacyCache getInstance() {
        if (instance == null) {
            instance = new IntimacyCache();
        }
        return instance;
    }

    public void setListener(IntimacyListener listener) {
        this.listener = listener;
    }

    /**
     * Registers for the logout event, which empties the cache.
     */
    public void register() {
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * Loads the intimacy with the given users, caches it and reports it. Users the server does not
     * list are left out of the result.
     */
    public Single<List<StatsBean>> loadUsers(List<Long> userIds) {
        return UserExtendApi.getIntimacy(userIds)
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::applyLoaded);
    }

    private List<StatsBean> applyLoaded(IntimacyBean bean) {
        List<StatsBean> list = bean.getIntimacies() == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(bean.getIntimacies()));
        for (StatsBean stats : list) {
            StatsBean cached = cache.put(stats.getUserId(), stats);
            if (listener != null && cached != null && levelOf(stats) > levelOf(cached)) {
                listener.onUserUpdated(this, stats);
            }
        }
        if (listener != null && !list.isEmpty()) {
            listener.onUsersLoaded(this, list);
        }
        return list;
    }

    /**
     * The intimacy level the score reaches, -1 without a level config or below its first level.
     */
    private static int levelOf(StatsBean stats) {
        LevelConfigBean config = IntimacyLevelConfigCache.getInstance().getLevelConfig();
        LevelConfigBean.LevelBean level = config == null ? null : config.getLevelByIntimacy(stats.getScore());
        return level == null ? -1 : level.getLevel();
    }

    /**
     * The cached values in the order of userIds, null where none is cached. Missing users, and all
     * of them with forceRefresh, are loaded in the background and reported to the listener.
     */
    public List<StatsBean> getCachedUsers(Set<Long> userIds, boolean forceRefresh) {
        List<StatsBean> result = new ArrayList<>(userIds.size());
        List<Long> missing = new ArrayList<>();
        for (Long userId : userIds) {
            StatsBean stats = cache.get(userId);
            result.add(stats);
            if ((stats == null || forceRefresh) && requesting.add(userId)) {
                missing.add(userId);
            }
        }
        if (!missing.isEmpty()) {
            loads.add(loadUsers(missing).doFinally(() -> requesting.removeAll(missing))
                    .subscribe(list -> { }, e -> Log.e(TAG, "load intimacy failed", e)));
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        loads.clear();
        cache.clear();
        requesting.clear();
    }
}
