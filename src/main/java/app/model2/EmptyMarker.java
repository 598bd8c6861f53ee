/*
 * Declares a final class with no members, so it carries no data and cannot be subclassed.
 */
package app.model2;

public final class EmptyMarker {}
