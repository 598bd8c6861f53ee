package app.holder;

/**
 * Event bus event: match state changed.
 */
public class MatchStateChangedEvent {
    public final int state;

    public MatchStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
