package app.holder;

/**
 * Event bus event: tone removed.
 */
public class ToneRemovedEvent {
}
