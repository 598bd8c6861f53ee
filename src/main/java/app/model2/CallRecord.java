package app.model2;

/**
 * The outgoing call CallManager2 is waiting on: the server's call id (-1 until the server gives
 * one), the call type (1 voice, 2 video), the callee (or, for a room video apply, the room id) and
 * whether it was a video apply from a room (1) or not (0).
 */
public class CallRecord {
    public final long callId;
    public final int type;
    public final long userId;
    public final int apply;

    public CallRecord(long callId, int type, long userId, int apply) {
        this.callId = callId;
        this.type = type;
        this.userId = userId;
        this.apply = apply;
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

    public int getApply() {
        return apply;
    }
}
