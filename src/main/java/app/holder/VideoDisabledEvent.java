package app.holder;

/**
 * Event bus event: video disabled.
 */
public class VideoDisabledEvent {
}
