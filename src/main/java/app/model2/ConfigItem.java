/*
 * A final, mutable holder of one setting: an int type, a String name and an int value, each with a
 * plain getter and setter.
 */
package app.model2;

public final class ConfigItem {
    public int type;
    public String name;
    public int value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
