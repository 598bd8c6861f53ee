package app.holder;

/**
 * Event bus event: tone setted.
 */
public class ToneSettedEvent {
}
