package faceunity;

import android.app.ActivityManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * The device performance level the beauty rendering is tuned for: 0 low, 1 middle, 2 high.
 */
public class RenderConfig {
    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_MIDDLE = 1;
    public static final int LEVEL_HIGH = 2;

    public static int level = judgeLevel();

    /**
     * Judged from the processor count and the memory the system grants one app.
     */
    public static int judgeLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        ActivityManager manager = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager == null ? 0 : manager.getMemoryClass();
        if (cores >= 8 && memoryClass >= 256) {
            return LEVEL_HIGH;
        }
        return cores >= 4 ? LEVEL_MIDDLE : LEVEL_LOW;
    }
}
