/*
 * Holds, in final fields with matching getters, a sequence number, a count, a sender and a
 * receiver user, and a long timestamp. Each instance is tagged with a fixed item type.
 */
package app.im.message;

import com.evdarex.datacenter.db.entity.TUser;

import payload.BasePayload;

public class ChatPairPayload extends BasePayload {

    public final int seq;
    public final int count;
    public final TUser sender;
    public final TUser receiver;
    public final long timestamp;

    public ChatPairPayload(int seq,
                           int count,
                           TUser sender,
                           TUser receiver,
                           long timestamp) {
        // The payload sets its own item type, so callers never choose it; 100005 is fixed for
        // every instance.
        setItemType(100005);
        this.seq = seq;
        this.count = count;
        this.sender = sender;
        this.receiver = receiver;
        this.timestamp = timestamp;
    }

    public int getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TUser getSender() {
        return sender;
    }

    public TUser getReceiver() {
        return receiver;
    }

    public int getCount() {
        return count;
    }
}
