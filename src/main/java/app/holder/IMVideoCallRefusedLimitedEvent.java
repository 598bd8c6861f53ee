package app.holder;

/**
 * Event bus event: im video call refused limited.
 */
public class IMVideoCallRefusedLimitedEvent {
}
