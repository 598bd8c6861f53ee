package app.holder;

/**
 * Event bus event: mo liao server state changed.
 */
public class MoLiaoServerStateChangedEvent {
    public final int state;

    public MoLiaoServerStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
