package app.holder;

/**
 * Event bus event: adventure config changed.
 */
public class AdventureConfigChangedEvent {
}
