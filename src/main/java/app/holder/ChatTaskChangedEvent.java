package app.holder;

/**
 * Event bus event: chat task changed.
 */
public class ChatTaskChangedEvent {
}
