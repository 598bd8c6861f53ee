package app.holder;

/**
 * Event bus event: lanta ren gift sent.
 */
public class LantaRenGiftSentEvent {
}
