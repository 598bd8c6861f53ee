/*
 * Holds two fixed integer resource ID constants with consecutive values.
 */
package app.config;

public final class StyleResIds {
    public static final int commonDialog = 2131886862;
    public static final int dialogAnimation = 2131886863;
}
