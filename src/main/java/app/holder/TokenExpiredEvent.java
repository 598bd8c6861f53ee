package app.holder;

/**
 * Event bus event: token expired.
 */
public class TokenExpiredEvent {
}
