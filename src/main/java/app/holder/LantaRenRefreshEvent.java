package app.holder;

/**
 * Event bus event: lanta ren refresh.
 */
public class LantaRenRefreshEvent {
    public final Object room;

    public LantaRenRefreshEvent(Object room) {
        this.room = room;
    }

    public Object getRoom() {
        return room;
    }
}
