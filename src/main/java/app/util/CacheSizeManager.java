package app.util;

import yn.q_2;

public class CacheSizeManager {
    public static CacheSizeManager instance;

    public static CacheSizeManager getInstance() {
        if (instance == null) {
            instance = new CacheSizeManager();
        }
        return instance;
    }

    /**
     * Ignores both results and always yields TRUE; it only signals that both clears have reported.
     */
    public static Boolean combine(Boolean first, Boolean second) throws Exception {
        return Boolean.TRUE;
    }

    public q_2<Boolean> checkAllReady() {
        return q_2.A(TaskRewardViewHolder.getInstance().clearCache(), CacheCleaner.getInstance().clearCache(), (first, second) -> combine(first, second));
    }

    public long getTotalCacheSize() {
        // Sums the sizes reported by the two cache sources.
        return TaskRewardViewHolder.getInstance().getCacheSize() + CacheCleaner.getInstance().getCacheSize();
    }
}
