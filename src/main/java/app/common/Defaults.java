/*
 * Holds one shared, mutable static default text value for callers.
 */
package app.common;

public class Defaults {
    public static String defaultText = "";
}
