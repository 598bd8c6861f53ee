/*
 * Registers itself with the Application on construction and maps the system's memory callbacks
 * onto one abstract trimCache(ratio) that subclasses implement.
 */
package core;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * 内存修剪回调类
 */
public abstract class MemoryTrimCallbacks implements ComponentCallbacks2 {

    public MemoryTrimCallbacks(Application app) {
        app.registerComponentCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 不需要处理
    }

    @Override
    public void onLowMemory() {
        // 系统内存极低时，尽可能释放
        trimCache(1.0f);
    }

    /**
     * Level 20 (TRIM_MEMORY_UI_HIDDEN) falls in the second branch and gives 0.5. Level 10
     * (TRIM_MEMORY_RUNNING_LOW) matches neither branch, so nothing is trimmed. Level 40 or higher
     * gives 1.0.
     */
    @Override
    public void onTrimMemory(int level) {
        // 根据系统发出的内存修剪等级进行缓存修剪
        if (level >= TRIM_MEMORY_BACKGROUND) {
            // 应用已进入后台
            trimCache(1.0f);
        } else if (level >= TRIM_MEMORY_UI_HIDDEN
                || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // 界面已隐藏，或运行时内存严重不足
            trimCache(0.5f);
        }
    }

    /**
     * 修剪缓存
     * @param ratio 修剪比例
     */
    public abstract void trimCache(float ratio);
}
