package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoCallOrderReceivedNotify;

/**
 * A call order the server pushed to the signed-in user (MQTT 7000): who calls, how, at what price and until when;
 * the same fields as the notify's data.
 */
public class MoLiaoCallOrderReceivedEvent extends MoLiaoCallOrderReceivedNotify.MoLiaoCallOrderReceivedData {
    protected MoLiaoCallOrderReceivedEvent(long callId, long endTime, TUser user, int type, Long consumerUserId, int from) {
        this.callId = callId;
        this.endTime = endTime;
        this.user = user;
        this.type = type;
        this.consumerUserId = consumerUserId;
        this.from = from;
    }

    /**
     * Copies the notify's data; the event is posted instead of the raw notify.
     */
    public static MoLiaoCallOrderReceivedEvent fromNotify(MoLiaoCallOrderReceivedNotify notify) {
        MoLiaoCallOrderReceivedNotify.MoLiaoCallOrderReceivedData data = notify.getData();
        return new MoLiaoCallOrderReceivedEvent(data.getCallId(), data.getEndTime(), data.getUser(), data.getType(), data.getConsumerUserId(), data.getFrom());
    }
}
