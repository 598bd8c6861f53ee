/*
 * Declares a final class with no fields, constructors or methods.
 */
package app.mine.click;

public final class MineEmptyHolder {
}
