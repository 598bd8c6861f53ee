package app.holder;

/**
 * Event bus event: call state.
 */
public class CallStateEvent {
    public final int state;

    public CallStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
