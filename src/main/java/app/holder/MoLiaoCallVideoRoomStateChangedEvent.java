package app.holder;

/**
 * Event bus event: mo liao call video room state changed.
 */
public class MoLiaoCallVideoRoomStateChangedEvent {
    public final int state;

    public MoLiaoCallVideoRoomStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
