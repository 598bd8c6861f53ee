package text;

import java.util.Locale;

/**
 * Formats texts for display with {@link String#format}, in the default locale, and the app's
 * short forms of large numbers.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    /**
     * {@link String#format(String, Object...)} in the default locale.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * A count as shown on ranks: below ten thousand as a whole number, from there in units of ten
     * thousand with two decimals and a "w" (12345 gives "1.23w").
     */
    public static String formatNumber(double value) {
        if (Math.abs(value) >= 10000) {
            return format("%.2fw", value / 10000);
        }
        return format("%d", (long) value);
    }

    /**
     * An intimacy value: a whole number without decimals, otherwise with one decimal.
     */
    public static String formatIntimacy(double value) {
        if (value == Math.floor(value)) {
            return format("%d", (long) value);
        }
        return format("%.1f", value);
    }
}
