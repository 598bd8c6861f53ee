package app.holder;

/**
 * Event bus event: tone opened changed.
 */
public class ToneOpenedChangedEvent {
}
