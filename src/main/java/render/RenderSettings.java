/*
 * Keeps the device level and the high-performance flag in one lazily created shared instance. Both
 * fields are volatile, so a value set on one thread is seen by reads on any other.
 */
package render;

/**
 * How the beauty renderer trades quality for speed on this device.
 */
public class RenderSettings {
    public static volatile RenderSettings instance;
    /**
     * Stays 0 until setDeviceLevel is called.
     */
    public volatile int deviceLevel;
    public volatile boolean highPerformance;

    public static RenderSettings getInstance() {
        if (instance == null) {
            synchronized (RenderSettings.class) {
                if (instance == null) {
                    instance = new RenderSettings();
                }
            }
        }
        return instance;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.deviceLevel = deviceLevel;
    }

    public void setHighPerformance(boolean highPerformance) {
        this.highPerformance = highPerformance;
    }
}
