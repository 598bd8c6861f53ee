package app.holder;

/**
 * Event bus event: mo liao recommend video call state changed.
 */
public class MoLiaoRecommendVideoCallStateChangedEvent {
    public final int state;

    public MoLiaoRecommendVideoCallStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
