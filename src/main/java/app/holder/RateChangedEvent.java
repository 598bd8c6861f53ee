package app.holder;

/**
 * Event bus event: rate changed.
 */
public class RateChangedEvent {
}
