package app.holder;

/**
 * Event bus event: api config changed.
 */
public class ApiConfigChangedEvent {
}
