package app.holder;

/**
 * Event bus event: im greet limited.
 */
public class ImGreetLimitedEvent {
}
