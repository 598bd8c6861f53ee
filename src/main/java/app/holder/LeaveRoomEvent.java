package app.holder;

/**
 * Event bus event: leave room.
 */
public class LeaveRoomEvent {
    public final int reason;

    public LeaveRoomEvent(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
