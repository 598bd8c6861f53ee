/*
 * Turns durations and timestamps into display strings and parses a date string into a Calendar.
 * Formats and suffixes come from string resources, and date patterns use the system language's
 * locale. The chat and relative formatters measure a timestamp's age in minutes before the current
 * clock time, rounded up, and pick a coarser form as the age grows.
 */
package com.evdarex.sliao.util;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

import text.StringFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    /**
     * 格式化时长
     */
    public static String formatDuration(long durationMs) {
        // Integer division drops the milliseconds: 125500 ms becomes 125 s, which is min 2 and sec
        // 5. Minutes are not capped at 59, so hour-long durations show as large minute counts.
        int durationS = (int) (durationMs / 1000);
        int min = (durationS / 60);
        int sec = (durationS - (min * 60));
        return StringFormatter.format(Utils.getApp().getString(R.string.app_time_util_00), min, sec);
    }

    // 获取秒转时分秒
    public static String formatSecondsAsClock(int totalSeconds) {
        // For example, 3725 s gives 1 hour with 125 s left, which is 2 minutes and 5 seconds, so
        // the result is "01:02:05". Values under 10 get a leading zero; hours are not capped, so
        // 100 hours prints as "100".
        int hours = totalSeconds / 3600;
        int remainingSeconds = totalSeconds - (hours * 3600);
        int minutes = remainingSeconds / 60;
        int seconds = remainingSeconds - (minutes * 60);

        String formattedTime =
                (hours < 10 ? "0" + hours : hours) + ":" +
                        (minutes < 10 ? "0" + minutes : minutes) + ":" +
                        (seconds < 10 ? "0" + seconds : seconds);

        return formattedTime;
    }


    public static String formatChatTime(long time) {
        String timerStr;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months start at 0, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Age in minutes is rounded up, then compared in whole hours. For example, 1439 minutes is
        // 23 hours and shows "HH:mm", while 1440 minutes is 24 hours and adds the month and day.
        // Future times give a negative delta and also take the short form.
        int delta = (int) Math.ceil((System.currentTimeMillis() - time) / 60000f);
        if (delta / 60 < 24) {
            timerStr = StringFormatter.format("%02d:%02d", hour, minute);
        } else {
            timerStr = StringFormatter.format("%02d-%02d %02d:%02d", month, day, hour, minute);
        }
        return timerStr;
    }

    /**
     * 解析日期
     */
    public static Calendar parseDateToCalendar(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Parses with the date pattern from resources, then clears the time of day so the
            // result is midnight of that date.
            Date date = new SimpleDateFormat(Utils.getApp().getString(R.string.app_common_date_format), LanguageUtils.getSystemLanguage()).parse(dateStr);
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static String formatRelativeTime(final long time) {
        final Calendar calendar = Calendar.getInstance();
        // The current year must be read before setTimeInMillis replaces the calendar's time with
        // the message time.
        final int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        final int msgYear = calendar.get(Calendar.YEAR);
        final int deltaMin = (int) Math.ceil((System.currentTimeMillis() - time) / 60000f);
        final int deltaHour = deltaMin / 60;
        final int deltaDay = deltaHour / 24;
        String timerStr = "";
        // Branches run from finest to coarsest. Under 5 minutes, including future times, gives a
        // fixed string; under 60 minutes gives a minute count, so 90 minutes becomes "1" plus the
        // hour suffix. After that come hours under 24, exactly one whole day (24 to 47 hours) as
        // yesterday, and 2 to 7 days as a count.
        if (deltaMin < 5) {
            timerStr = Utils.getApp().getString(R.string.app_util_time_minu_after);
        } else if (deltaMin < 60) {
            timerStr = deltaMin + Utils.getApp().getString(R.string.app_util_time_minu_before);
        } else if (deltaHour < 24) {
            timerStr = deltaHour + Utils.getApp().getString(R.string.app_util_time_hour_before);
        } else if (deltaDay == 1) {
            timerStr = Utils.getApp().getString(R.string.app_util_time_yesterday);
        } else if (deltaDay > 1 && deltaDay < 8) {
            timerStr = deltaDay + Utils.getApp().getString(R.string.app_util_time_day_before);
        } else if (deltaDay > 7 && year - msgYear == 0) {
            timerStr = new SimpleDateFormat("MM-dd", LanguageUtils.getSystemLanguage()).format(time).trim();
        } else {
            timerStr = new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getSystemLanguage()).format(time).trim();
        }

        return timerStr;
    }

    /**
     * Formats a millisecond timestamp with the second date pattern from resources and trims
     * surrounding whitespace.
     */
    public static String formatDateTime(final long date) {
        return new SimpleDateFormat(Utils.getApp().getString(R.string.app_common_date_format2), LanguageUtils.getSystemLanguage()).format(date).trim();
    }

    /**
     * Uses the same date pattern that parseDateToCalendar parses, so its output can be read back
     * by that method.
     */
    public static String formatDate(final long date) {
        return new SimpleDateFormat(Utils.getApp().getString(R.string.app_common_date_format), LanguageUtils.getSystemLanguage()).format(date).trim();
    }
}
