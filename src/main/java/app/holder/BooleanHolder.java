/*
 * Immutable wrapper holding a single boolean fixed at construction.
 */
package app.holder;

public class BooleanHolder {
    public final boolean value;
    public BooleanHolder(boolean v) { value = v; }
}
