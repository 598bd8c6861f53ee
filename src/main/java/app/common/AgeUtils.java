/*
 * Computes an age in whole years from a birthday timestamp, measured against the server clock, and
 * never returns less than 1.
 */
package app.common;

import java.util.Calendar;

import app.user2.ConfigManager;

public class AgeUtils {
    /**
     * 根据生日时间戳计算年龄，最小为1
     */
    public static int calcAge(long birthday) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(ConfigManager.getInstance().getServerTime());
        int nowYear = now.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int nowDay = now.get(Calendar.DAY_OF_MONTH);

        Calendar birthDate = Calendar.getInstance();
        birthDate.setTimeInMillis(birthday);
        int bityear = birthDate.get(Calendar.YEAR);
        int bitMoth = birthDate.get(Calendar.MONTH);
        int bitDay = birthDate.get(Calendar.DAY_OF_MONTH);

        int age = nowYear - bityear;
        // If this year's birthday hasn't come yet, one year is taken off: same month, today day
        // 10, birth day 20, so the year difference drops by one.
        if(nowMonth < bitMoth || (nowMonth == bitMoth && nowDay < bitDay)){
            age--;
        }
        return Math.max(1, age);
    }
}
