package app.holder;

/**
 * Event bus event: recommend call state changed.
 */
public class RecommendCallStateChangedEvent {
    public final int state;

    public RecommendCallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
