package app.holder;

/**
 * Event bus event: lanta ren joined.
 */
public class LantaRenJoinedEvent {
}
