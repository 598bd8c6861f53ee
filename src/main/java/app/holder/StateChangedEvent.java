package app.holder;

/**
 * Event bus event: state changed.
 */
public class StateChangedEvent {
    public final int state;

    public StateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
