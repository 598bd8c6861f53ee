/*
 * Joins the cache clearing and cache sizes of TaskRewardViewHolder and CacheCleaner so callers
 * treat them as one cache.
 */
package app.util;

import io.reactivex.Single;

public class CacheSizeManager {
    public static CacheSizeManager instance;

    public static CacheSizeManager getInstance() {
        if (instance == null) {
            instance = new CacheSizeManager();
        }
        return instance;
    }

    public static Boolean combine(Boolean first, Boolean second) throws Exception {
        // Ignores both results and yields TRUE. zip calls it only after both sources succeed, so
        // an error from either still fails the whole Single.
        return Boolean.TRUE;
    }

    public Single<Boolean> checkAllReady() {
        return Single.zip(TaskRewardViewHolder.getInstance().clearCache(), CacheCleaner.getInstance().clearCache(), (first, second) -> combine(first, second));
    }

    public long getTotalCacheSize() {
        return TaskRewardViewHolder.getInstance().getCacheSize() + CacheCleaner.getInstance().getCacheSize();
    }
}
