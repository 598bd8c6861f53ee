package app.holder;

/**
 * Event bus event: mo liao call video room state change.
 */
public class MoLiaoCallVideoRoomStateChangeEvent {
}
