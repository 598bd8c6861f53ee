package app.holder;

/**
 * Event bus event: recommend video call state.
 */
public class RecommendVideoCallStateEvent {
    public final int state;

    public RecommendVideoCallStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
