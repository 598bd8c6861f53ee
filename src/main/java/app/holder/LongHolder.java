/*
 * Immutable wrapper for one long, readable by field or getValue.
 */
package app.holder;

public class LongHolder {
    public final long value;
    public LongHolder(long v) { value = v; }
    public long getValue() { return value; }
}
