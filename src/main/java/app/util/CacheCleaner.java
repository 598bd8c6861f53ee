package app.util;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;

import e5.FileUtils;
import mf.StoragePaths;
import yn.q_2;
import yn.s_2;

public class CacheCleaner {
    public static CacheCleaner instance;

    public static CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    public static void clearGlideDiskCache(s_2 emitter) throws Exception {
        // Glide rejects clearDiskCache on the main thread, so clearCacheAsync moves this work onto
        // the scheduler from so.a_2.
        Glide.get(Utils.getApp()).clearDiskCache();
        emitter.onSuccess(Boolean.TRUE);
    }

    public q_2<Boolean> clearCache() {
        return clearCacheAsync();
    }

    public final q_2<Boolean> clearCacheAsync() {
        return q_2.<Boolean>e(emitter -> clearGlideDiskCache(emitter)).u(so.a_2.c());
    }

    public long getCacheSize() {
        // Never below 0, even if getSize reports a negative value.
        return Math.max(0L, FileUtils.getSize(StoragePaths.getCacheDir()));
    }
}
