/*
 * Builds IM conversation keys: user and family ids become codes prefixed by the cached API
 * config's platform code, then get a "c2c_" or "group_" prefix; the parse methods read the number
 * after the last underscore.
 */
package app.common;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;

import app.user2.ConfigManager;

import text.StringFormatter;

public final class CacheKeys {
    public static long parseIdFromKey(String key) {
        // For "c2c_P_42" this returns 42; a key with no underscore is parsed whole, and a
        // non-numeric tail throws NumberFormatException.
        int index = key.lastIndexOf("_");
        return Long.parseLong(key.substring(index + 1));
    }

    /**
     * 构建给定群组id的名称
     */
    public static String buildGroupKey(String id) {
        return StringFormatter.format("group_%s", id);
    }

    public static String buildFamilyGroupKey(long familyId) {
        return buildGroupKey(buildFamilyCode(familyId));
    }

    /**
     * 构建给定用户id的c2c的会话id
     */
    public static String buildC2cKey(String id) {
        return StringFormatter.format("c2c_%s", id);
    }

    public static String buildC2cKeyById(long userId) {
        return buildC2cKey(buildUserCode(userId));
    }

    public static String buildFamilyCode(long familyId) {
        // Needs the API config to be cached already; familyId 7 gives "<platform>_family_7".
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        return config.getPlatformCode() +
                "_family_" +
                familyId;
    }

    public static String buildUserCode(long userId) {
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        return config.getPlatformCode() +
                "_" +
                userId;
    }

    /**
     * e.g. a_b_1234 return 1234
     */
    public static long parseTrailingId(String key) {
        return Long.parseLong(key.substring(key.lastIndexOf("_") + 1));
    }
}
