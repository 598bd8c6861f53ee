package app.holder;

/**
 * Event bus event: mo liao call video room other joined.
 */
public class MoLiaoCallVideoRoomOtherJoinedEvent {
}
