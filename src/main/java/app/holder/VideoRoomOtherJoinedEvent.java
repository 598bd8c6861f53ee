package app.holder;

/**
 * Event bus event: video room other joined.
 */
public class VideoRoomOtherJoinedEvent {
}
