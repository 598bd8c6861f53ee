package app.holder;

import com.evdarex.datacenter.notify.RoomMatchSuccessNotify;

/**
 * Event bus event: match state changed. data is the room match result held at that moment, or
 * null when there is none.
 */
public class MatchStateChangedEvent {
    public final int state;
    public final RoomMatchSuccessNotify.RoomMatchSuccessData data;

    public MatchStateChangedEvent(int state) {
        this(state, null);
    }

    public MatchStateChangedEvent(int state, RoomMatchSuccessNotify.RoomMatchSuccessData data) {
        this.state = state;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public RoomMatchSuccessNotify.RoomMatchSuccessData getData() {
        return data;
    }
}
