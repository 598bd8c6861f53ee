package app.holder;

/**
 * Event bus event: mo liao call lanta ren state changed.
 */
public class MoLiaoCallLantaRenStateChangedEvent {
    public final int state;

    public MoLiaoCallLantaRenStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
