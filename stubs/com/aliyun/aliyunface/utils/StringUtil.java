// Stand-in for Aliyun face verification's StringUtil.
package com.aliyun.aliyunface.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullorEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
