package app.holder;

/**
 * Event bus event: mo liao call state changed.
 */
public class MoLiaoCallStateChangedEvent {
    public final int state;

    public MoLiaoCallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
