package app.holder;

/**
 * Event bus event: tone added.
 */
public class ToneAddedEvent {
}
