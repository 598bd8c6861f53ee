package model;

/**
 * One entry of the beauty panel: the parameter key it adjusts.
 */
public class EffectItem {
    public final String key;

    public EffectItem(String key) {
        this.key = key;
    }
}
