package app.holder;

/**
 * Event bus event: mo liao recommend video state changed.
 */
public class MoLiaoRecommendVideoStateChangedEvent {
    public final int state;

    public MoLiaoRecommendVideoStateChangedEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
