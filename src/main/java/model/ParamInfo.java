package model;

/**
 * One adjustable beauty or body parameter: its key, the value it starts at, its largest value, and
 * whether it adjusts both ways around the middle of its range (middle means unchanged).
 */
public class ParamInfo {
    public final String key;
    public final double defaultValue;
    public final double maxValue;
    public final boolean twoWay;

    public ParamInfo(String key, double defaultValue, double maxValue, boolean twoWay) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.maxValue = maxValue;
        this.twoWay = twoWay;
    }
}
