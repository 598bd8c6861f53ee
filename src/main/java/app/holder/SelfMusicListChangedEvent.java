package app.holder;

/**
 * Event bus event: self music list changed.
 */
public class SelfMusicListChangedEvent {
}
