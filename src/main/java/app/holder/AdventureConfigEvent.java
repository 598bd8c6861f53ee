package app.holder;

/**
 * Event bus event: adventure config.
 */
public class AdventureConfigEvent {
}
