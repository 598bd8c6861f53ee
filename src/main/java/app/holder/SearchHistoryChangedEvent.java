package app.holder;

/**
 * Event bus event: search history changed.
 */
public class SearchHistoryChangedEvent {
}
