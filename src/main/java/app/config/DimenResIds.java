/*
 * Holds three fixed integer resource ID constants with consecutive values.
 */
package app.config;

public final class DimenResIds {
    public static final int resIdFirst = 2131823389;
    public static final int resIdSecond = 2131823390;
    public static final int resIdThird = 2131823391;
}
