package helper;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

/**
 * Checks intents before they are started.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** True when at least one installed activity can handle the intent. */
    public static boolean isIntentAvailable(Intent intent) {
        return !Utils.getApp().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Same as {@link #isIntentAvailable(Intent)}. */
    public static boolean canResolve(Intent intent) {
        return isIntentAvailable(intent);
    }
}
