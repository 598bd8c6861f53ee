package app.holder;

/**
 * Event bus event: mo liao match state changed.
 */
public class MoLiaoMatchStateChangedEvent {
    public final int state;

    public MoLiaoMatchStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
