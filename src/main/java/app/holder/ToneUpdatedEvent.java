package app.holder;

/**
 * Event bus event: tone updated.
 */
public class ToneUpdatedEvent {
}
