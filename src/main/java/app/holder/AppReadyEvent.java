package app.holder;

/**
 * Event bus event: app ready.
 */
public class AppReadyEvent {
}
