package app.model2;

/**
 * The call the user has started: its id, type (1 voice, 2 video), the called user (or room) and
 * a flag given by the kind of apply.
 */
public class CallRecord {

    public final long callId;
    public final int type;
    public final long userId;
    public final int flag;

    public CallRecord(long callId, int type, long userId, int flag) {
        this.callId = callId;
        this.type = type;
        this.userId = userId;
        this.flag = flag;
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

    public int getFlag() {
        return flag;
    }
}
