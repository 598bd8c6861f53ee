// Stand-in for the Aliyun player's AliPlayerGlobalSettings: the local cache setting is kept.
package com.aliyun.player;

public final class AliPlayerGlobalSettings {
    public static boolean localCacheEnabled;
    public static String localCacheDir;

    private AliPlayerGlobalSettings() {
    }

    public static void enableLocalCache(boolean enable, int maxBufferMemoryKB, String localCacheDir) {
        localCacheEnabled = enable;
        AliPlayerGlobalSettings.localCacheDir = localCacheDir;
    }
}
