package util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Small shared helpers: logging of unexpected states, toasts, URL joining, the encoding of
 * credentials sent to the server, non-null checks and the shared timer thread pool.
 */
public final class CommonUtil {

    private static final String TAG = "CommonUtil";

    private static volatile ScheduledExecutorService scheduledExecutor;

    private CommonUtil() {
    }

    /** Logs an unexpected state as an error. */
    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /** Logs a failure with its stack trace; the error consumer of log-only subscriptions. */
    public static void logException(Throwable error) {
        Log.e(TAG, "unexpected error", error);
    }

    /** Same as {@link #logError(String)}. */
    public static void reportError(String message) {
        logError(message);
    }

    /** Same as {@link #logError(String)}. */
    public static void log(String message) {
        logError(message);
    }

    /** Logs an unexpected but harmless state as a warning. */
    public static void warn(String message) {
        Log.w(TAG, message);
    }

    /** Shows the message in a short toast. */
    public static void showToast(String message) {
        ToastUtils.showShort(message);
    }

    /** Same as {@link #showToast(String)}. */
    public static void toast(String message) {
        showToast(message);
    }

    /** Same as {@link #showToast(String)}. */
    public static void showMessage(String message) {
        showToast(message);
    }

    /** Logs the error and shows it in a short toast. */
    public static void showError(String message) {
        logError(message);
        showToast(message);
    }

    /**
     * Joins a base address and a path with exactly one slash between them. A path that already
     * is a full URL is returned as it is.
     */
    public static String joinUrl(String base, String path) {
        if (path == null) {
            return base;
        }
        if (base == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        return baseSlash || pathSlash ? base + path : base + "/" + path;
    }

    /** Same as {@link #joinUrl(String, String)}. */
    public static String buildUrl(String base, String path) {
        return joinUrl(base, path);
    }

    /** Joins the items with commas, as list parameters are sent. */
    public static String formatList(List<?> items) {
        return TextUtils.join(",", items);
    }

    /**
     * Encodes a credential (password, phone number) for sending: Base64 of its UTF-8 bytes.
     */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Same as {@link #encode(String)}. */
    public static String encodePassword(String password) {
        return encode(password);
    }

    /** The value; throws if it is null. */
    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }

    /** Same as {@link #requireNonNull(Object)}. */
    public static <T> T nonNull(T value) {
        return requireNonNull(value);
    }

    /** Same as {@link #requireNonNull(Object)}, for a config that must be loaded. */
    public static <T> T configOf(T config) {
        return requireNonNull(config);
    }

    /** Same as {@link #configOf(Object)}. */
    public static <T> T resolveConfig(T config) {
        return requireNonNull(config);
    }

    /** The shared pool for timers and periodic tasks. */
    public static ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            synchronized (CommonUtil.class) {
                if (scheduledExecutor == null) {
                    scheduledExecutor = Executors.newScheduledThreadPool(2);
                }
            }
        }
        return scheduledExecutor;
    }

    /** Same as {@link #getScheduledExecutor()}. */
    public static ScheduledExecutorService getScheduler() {
        return getScheduledExecutor();
    }
}
