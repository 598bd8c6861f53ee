package app.holder;

/**
 * Event bus event: video enabled.
 */
public class VideoEnabledEvent {
}
