package app.holder;

/**
 * Event bus event: server state changed.
 */
public class ServerStateChangedEvent {
    public final int state;

    public ServerStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
