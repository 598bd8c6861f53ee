/*
 * Opens the app-wide MMKV store, or a separate store for each user id.
 */
package app.common;

import com.tencent.mmkv.MMKV;

public final class MmkvStore {

    public static MMKV getDefaultStore() {
        return MMKV.mmkvWithID("data_center");
    }

    public static MMKV getUserStore(long userId) {
        return MMKV.mmkvWithID("data_center_" + userId);
    }
}
