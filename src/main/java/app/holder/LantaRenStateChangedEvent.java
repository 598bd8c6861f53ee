package app.holder;

/**
 * Event bus event: lanta ren state changed.
 */
public class LantaRenStateChangedEvent {
}
