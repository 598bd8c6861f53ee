/*
 * Clears Glide's disk cache on a background thread and reports the size of the app cache
 * directory. Both go through one shared instance that is created lazily.
 */
package app.util;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;

import app.util.FileUtils;
import storage.StoragePaths;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class CacheCleaner {
    public static CacheCleaner instance;

    public static CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    /**
     * Emits TRUE only after clearDiskCache returns. If it throws, Single.create turns the
     * exception into an error for subscribers.
     */
    public static void clearGlideDiskCache(SingleEmitter emitter) throws Exception {
        // Glide rejects clearDiskCache on the main thread, so clearCacheAsync moves this work onto
        // the scheduler from io.reactivex.schedulers.Schedulers.
        Glide.get(Utils.getApp()).clearDiskCache();
        emitter.onSuccess(Boolean.TRUE);
    }

    public Single<Boolean> clearCache() {
        return clearCacheAsync();
    }

    public final Single<Boolean> clearCacheAsync() {
        // Nothing runs until subscription. The result is then delivered on that io thread unless
        // the caller adds observeOn.
        return Single.<Boolean>create(emitter -> clearGlideDiskCache(emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public long getCacheSize() {
        // Clamps to zero, so a negative size from FileUtils.getSize never reaches callers.
        return Math.max(0L, FileUtils.getSize(StoragePaths.getCacheDir()));
    }
}
