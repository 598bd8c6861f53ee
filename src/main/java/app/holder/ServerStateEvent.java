package app.holder;

/**
 * Event bus event: server state.
 */
public class ServerStateEvent {
    public final int state;

    public ServerStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
