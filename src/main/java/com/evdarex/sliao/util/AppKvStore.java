/*
 * Opens the MMKV key-value store with ID "app" on each getAppKv call.
 */
package com.evdarex.sliao.util;

import com.tencent.mmkv.MMKV;

/**
 * APP 键值存储工具
 */
public final class AppKvStore {
    public static MMKV getAppKv() {
        return MMKV.mmkvWithID("app");
    }
}
