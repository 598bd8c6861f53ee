package app.holder;

/**
 * Event bus event: lanta ren config changed.
 */
public class LantaRenConfigChangedEvent {
}
