package app.holder;

/**
 * Event bus event: lanta ren leaved.
 */
public class LantaRenLeavedEvent {
}
