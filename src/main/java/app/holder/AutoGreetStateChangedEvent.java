package app.holder;

/**
 * Event bus event: auto greet state changed.
 */
public class AutoGreetStateChangedEvent {
}
