/*
 * A final, memberless class that holds no state and cannot be extended.
 */
package app.model2;

public final class EmptyTag {}
