/*
 * Pairs a fixed filter name with a strength that can change after construction; nothing here
 * clamps that strength to 0..1.
 */
package model;

/**
 * A colour filter and its strength (0 to 1).
 */
public class FilterItem {
    public final String name;
    public double value;

    public FilterItem(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
