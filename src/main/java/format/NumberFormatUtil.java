package format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats amounts for display and checks number and URL texts.
 */
public final class NumberFormatUtil {

    private NumberFormatUtil() {
    }

    /**
     * The value with at most the given number of decimals, rounded half up and without trailing
     * zeros: format(12.50, 2) is "12.5", format(3.0, 2) is "3".
     */
    public static String format(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal decimal = new BigDecimal(Double.toString(value))
                .setScale(Math.max(0, decimals), RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.signum() == 0 ? "0" : decimal.toPlainString();
    }

    /** True when the text is not empty and holds only the digits 0 to 9. */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** True for an http or https address. */
    public static boolean isRemoteUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
