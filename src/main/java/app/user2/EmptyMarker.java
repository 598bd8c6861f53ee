package app.user2;

/**
 * 空标志
 */
public final class EmptyMarker {
}
