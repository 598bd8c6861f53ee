/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package app.user2;

public final class CallPlaceholder {
}
