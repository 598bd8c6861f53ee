package app.holder;

/**
 * Event bus event: is new gift changed.
 */
public class IsNewGiftChangedEvent {
}
