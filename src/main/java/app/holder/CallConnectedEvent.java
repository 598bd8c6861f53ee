package app.holder;

/**
 * Event bus event: call connected.
 */
public class CallConnectedEvent {
}
