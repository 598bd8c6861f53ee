package app.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display and turns picked dates into epoch milliseconds.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * A message time: "HH:mm" for today, "MM-dd HH:mm" for an earlier day of this year and
     * "yyyy-MM-dd HH:mm" otherwise.
     */
    public static String format(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The epoch milliseconds formatted with the pattern, e.g. "yyyy-MM-dd HH:mm". */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The birthday (epoch milliseconds) formatted with the pattern; empty when unknown. */
    public static String formatBirthday(Long birthday, String pattern) {
        return birthday == null ? "" : format(birthday, pattern);
    }

    /** The epoch milliseconds of the date. */
    public static long toMillis(Date date) {
        return date.getTime();
    }
}
