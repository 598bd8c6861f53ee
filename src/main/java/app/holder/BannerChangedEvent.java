package app.holder;

/**
 * Event bus event: banner changed.
 */
public class BannerChangedEvent {
}
