/*
 * Declares an empty final class with no fields or methods.
 */
package app.message.ui;

public final class UnusedPlaceholder {}
