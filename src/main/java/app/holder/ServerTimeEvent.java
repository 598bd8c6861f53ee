/*
 * Event that carries one server time as a primitive long, so it can never be null.
 */
package app.holder;

/**
 * Event bus event: server time.
 */
public class ServerTimeEvent {
    public final long serverTime;

    public ServerTimeEvent(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getServerTime() {
        return serverTime;
    }
}
