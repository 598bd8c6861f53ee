package app.holder;

/**
 * Event bus event: lanta ren other joined.
 */
public class LantaRenOtherJoinedEvent {
}
