/*
 * Shortens text to a length limit and appends an optional suffix.
 */
package app.util;

import android.text.TextUtils;

public class TruncateUtils {
    public static String truncate(String text, int maxLength, String suffix) {
        // Empty text, or a limit below 1, returns just the suffix, or an empty string when there
        // is no suffix.
        if (TextUtils.isEmpty(text) || maxLength < 1) {
            return TextUtils.isEmpty(suffix) ? "" : suffix;
        }
        if (text.length() <= maxLength) {
            return text;
        }
        // Cut one char short, unless that would split a surrogate pair
        String substring = text.substring(0, maxLength < 2 || !Character.isSupplementaryCodePoint(text.codePointAt(maxLength - 2)) ? maxLength - 1 : maxLength);
        return !TextUtils.isEmpty(suffix) ? substring + suffix : substring;
    }
}
