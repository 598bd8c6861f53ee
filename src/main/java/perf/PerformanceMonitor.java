package perf;

import android.os.Process;
import android.os.SystemClock;

/**
 * Measures how busy the app keeps the processors.
 */
public class PerformanceMonitor {
    public static final int USAGE_CPU = 0;

    public static volatile PerformanceMonitor instance;
    public long lastCpuTime = Process.getElapsedCpuTime();
    public long lastWallTime = SystemClock.elapsedRealtime();
    public double lastUsage;

    public static PerformanceMonitor getInstance() {
        if (instance == null) {
            synchronized (PerformanceMonitor.class) {
                if (instance == null) {
                    instance = new PerformanceMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * The share (0 to 1) of all processors' time this process used since the previous call.
     * USAGE_CPU is the only kind measured; calls closer than 100 ms apart repeat the last value.
     */
    public synchronized double getUsage(int kind) {
        long cpuTime = Process.getElapsedCpuTime();
        long wallTime = SystemClock.elapsedRealtime();
        long wall = wallTime - lastWallTime;
        if (kind != USAGE_CPU || wall < 100) {
            return lastUsage;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        lastUsage = Math.min(1d, (cpuTime - lastCpuTime) / (double) (wall * cores));
        lastCpuTime = cpuTime;
        lastWallTime = wallTime;
        return lastUsage;
    }
}
