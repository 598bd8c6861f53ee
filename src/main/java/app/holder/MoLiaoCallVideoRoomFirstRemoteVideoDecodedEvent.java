package app.holder;

/**
 * Event bus event: mo liao call video room first remote video decoded.
 */
public class MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent {
}
