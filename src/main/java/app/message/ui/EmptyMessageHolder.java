/*
 * Empty final class with no members; it carries no state or behaviour.
 */
package app.message.ui;

public final class EmptyMessageHolder {
}
