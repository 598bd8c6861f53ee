/*
 * Singleton that forwards to CacheSizeManager: getWalletStatus returns its checkAllReady Single,
 * and getBalance returns its total cache size as a long.
 */
package com.evdarex.sliao.util;

import app.util.CacheSizeManager;
import io.reactivex.Single;

public class WalletHelper {
    public static WalletHelper INSTANCE;

    public static WalletHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WalletHelper();
        }
        return INSTANCE;
    }

    public Single<Boolean> getWalletStatus() {
        return CacheSizeManager.getInstance().checkAllReady();
    }

    public long getBalance() {
        return CacheSizeManager.getInstance().getTotalCacheSize();
    }
}
