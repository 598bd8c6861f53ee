package app.holder;

/**
 * Event bus event: mo liao call voice room state changed.
 */
public class MoLiaoCallVoiceRoomStateChangedEvent {
}
