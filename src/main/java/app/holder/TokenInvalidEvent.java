package app.holder;

/**
 * Event bus event: token invalid.
 */
public class TokenInvalidEvent {
}
