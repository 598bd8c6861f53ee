/*
 * Holds one fixed integer resource ID constant for use elsewhere.
 */
package app.config;

public final class ColorResIds {
    public static final int windowBackground = 2131100156;
}
