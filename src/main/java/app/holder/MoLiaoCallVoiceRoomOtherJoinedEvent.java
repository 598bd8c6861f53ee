package app.holder;

/**
 * Event bus event: mo liao call voice room other joined.
 */
public class MoLiaoCallVoiceRoomOtherJoinedEvent {
}
