/*
 * Static input checks: a simple phone-number pattern test from the utility library, a length test
 * and a six-digit test.
 */
package com.evdarex.sliao.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.RegexUtils;

import format.NumberFormatUtil;

public class InputValidator {
    public static boolean isValidInput(String input) {
        return RegexUtils.isMobileSimple(input);
    }

    public static boolean isValidLength(String inputString) {
        // Null or empty input returns false before the length is read; otherwise the length must
        // be 6 to 14 inclusive.
        return !TextUtils.isEmpty(inputString) && inputString.length() >= 6 && inputString.length() <= 14;
    }

    // 是否全是数字、长度为6
    public static boolean isSixDigitNumber(String str) {
        if (!NumberFormatUtil.isNumeric(str)) {
            return false;
        }

        // Reached only when the numeric check passed, so "123456" gives true and "12345" gives
        // false.
        return str.length() == 6;
    }
}
