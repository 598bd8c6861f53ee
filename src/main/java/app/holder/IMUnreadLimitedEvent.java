package app.holder;

/**
 * Event bus event: im unread limited.
 */
public class IMUnreadLimitedEvent {
}
