package app.holder;

/**
 * Event bus event: match state.
 */
public class MatchStateEvent {
    public final int state;

    public MatchStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
