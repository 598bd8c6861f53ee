package app.holder;

/**
 * Event bus event: video room state changed.
 */
public class VideoRoomStateChangedEvent {
}
