/*
 * Final, immutable wrapper for one int, readable by field or getValue.
 */
package app.holder;

public final class IntHolder {
    public final int value;
    public IntHolder(int v) { value = v; }
    public int getValue() { return value; }
}
