/*
 * Carries one gift row: gift kind, gift id, count, and the custom message type it was parsed from,
 * which bindView uses to choose the view. The payload type is fixed to 10008.
 */
package app.im.message;

import payload.BasePayload;

public class GiftMessageData extends BasePayload {

    public final int type;
    public final long giftId;
    public final int giftNum;
    public final int messageType;
    public GiftMessageData(int type, long giftId, int giftNum, int messageType) {
        setPayloadType(10008);
        this.type = type;
        this.giftId = giftId;
        this.giftNum = giftNum;
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getGiftId() {
        return giftId;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getType() {
        return type;
    }
}
