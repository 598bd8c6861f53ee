package app.util;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import storage.StoragePaths;

/**
 * The app's scratch files under {@link StoragePaths#getTempDir()}: the second cache that the
 * cache settings measure and clear, beside {@link CacheCleaner}'s image cache.
 */
public class TaskRewardViewHolder {
    public static TaskRewardViewHolder instance;

    public static TaskRewardViewHolder getInstance() {
        if (instance == null) {
            instance = new TaskRewardViewHolder();
        }
        return instance;
    }

    /**
     * Deletes what the scratch directory holds on the io scheduler and yields TRUE when done. The
     * directory itself stays, so its parent's time (the crash flag) is left alone.
     */
    public Single<Boolean> clearCache() {
        return Single.fromCallable(() -> {
            com.blankj.utilcode.util.FileUtils.deleteAllInDir(StoragePaths.getTempDir());
            return Boolean.TRUE;
        }).subscribeOn(Schedulers.io());
    }

    public long getCacheSize() {
        return Math.max(0L, FileUtils.getSize(StoragePaths.getTempDir()));
    }
}
