/*
 * Immutable payload for a time-divider row, item type 10003. It holds a timestamp, whether the row
 * belongs to a self-sent message, and a shown flag, all set once in the constructor.
 */
package app.im.message;

import payload.BasePayload;

/**
 * 分段时间提示Payload
 */
public class TimeTipData extends BasePayload {
    public final long time;
    public final boolean selfSent;
    public final boolean shown;

    public TimeTipData(long time, boolean selfSent, boolean shown) {
        setItemType(10003);
        this.time = time;
        this.selfSent = selfSent;
        this.shown = shown;
    }

    public long getTime() {
        return time;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isSelfSent() {
        return selfSent;
    }
}
