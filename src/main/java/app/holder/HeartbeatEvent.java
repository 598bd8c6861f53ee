/*
 * Carries the id of the user a heartbeat belongs to; it is set once and never changes.
 */
package app.holder;

/**
 * Event bus event: heartbeat.
 */
public class HeartbeatEvent {
    public final long userId;

    public HeartbeatEvent(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
