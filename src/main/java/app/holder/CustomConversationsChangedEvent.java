package app.holder;

/**
 * Event bus event: custom conversations changed.
 */
public class CustomConversationsChangedEvent {
}
