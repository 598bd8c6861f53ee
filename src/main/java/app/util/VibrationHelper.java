/*
 * Looks up the system vibrator service once and caches it. It plays or cancels patterns through
 * that service and does nothing when the service is unavailable.
 */
package app.util;

import android.media.AudioAttributes;
import android.os.Vibrator;

import com.blankj.utilcode.util.Utils;

public class VibrationHelper {
    public static Vibrator vibrator;

    public static void cancelVibration() {
        Vibrator current = getVibrator();
        if (current == null) {
            return;
        }
        current.cancel();
    }

    public static Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) Utils.getApp().getSystemService("vibrator");
        }
        return vibrator;
    }

    public static void vibrate(long[] pattern, int repeat) {
        Vibrator current = getVibrator();
        if (current == null) {
            return;
        }
        // repeat is the index in pattern to loop from, or -1 to play once. Content type 4 and
        // usage 4 are AudioAttributes' SONIFICATION and ALARM constants.
        current.vibrate(pattern, repeat, new AudioAttributes.Builder().setContentType(4).setUsage(4).build());
    }
}
