package app.model2;

/**
 * The call the user has started: its id, type (1 voice, 2 video), the called user (or room) and
 * its status, given by the kind of apply (1 for a video apply from a room, 0 otherwise).
 */
public class CallRecord {

    public final long callId;
    public final int type;
    public final long userId;
    public final int status;

    public CallRecord(long callId, int type, long userId, int status) {
        this.callId = callId;
        this.type = type;
        this.userId = userId;
        this.status = status;
    }

    public long getCallId() {
        return callId;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }
}
