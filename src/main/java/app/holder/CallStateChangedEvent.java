package app.holder;

/**
 * Event bus event: call state changed.
 */
public class CallStateChangedEvent {
    public final int state;

    public CallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
