package app.holder;

/**
 * Event bus event: check update.
 */
public class CheckUpdateEvent {
}
