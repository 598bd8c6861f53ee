package model;

/**
 * One entry of the body panel: the body parameter key it adjusts.
 */
public class SlimItem {
    public final String key;

    public SlimItem(String key) {
        this.key = key;
    }
}
