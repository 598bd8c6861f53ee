package app.holder;

/**
 * Event bus event: conversations changed.
 */
public class ConversationsChangedEvent {
}
