package app.holder;

/**
 * Event bus event: force update.
 */
public class ForceUpdateEvent {
}
