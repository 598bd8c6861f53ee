package format;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Formats a file size for display, e.g. 1536 bytes as "1.500KB".
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    public static String format(long bytes) {
        return ConvertUtils.byte2FitMemorySize(bytes);
    }
}
