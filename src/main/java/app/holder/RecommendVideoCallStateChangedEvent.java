package app.holder;

/**
 * Event bus event: recommend video call state changed.
 */
public class RecommendVideoCallStateChangedEvent {
    public final int state;

    public RecommendVideoCallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
