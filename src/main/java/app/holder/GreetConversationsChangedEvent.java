package app.holder;

/**
 * Event bus event: greet conversations changed.
 */
public class GreetConversationsChangedEvent {
}
