package com.evdarex.datacenter.event;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendCallOrderReceivedNotify;

/**
 * A recommended video call order (MQTT 1001009): a call order that also says how long it may wait.
 */
public class MoLiaoRecommendCallOrderReceivedEvent extends MoLiaoCallOrderReceivedEvent {
    private long countdown;

    public long getCountdown() {
        return countdown;
    }

    protected MoLiaoRecommendCallOrderReceivedEvent(long callId, long endTime, TUser user, int from, long countdown) {
        super(callId, endTime, user, 2, null, from);
        this.countdown = countdown;
    }

    /**
     * Copies the notify's data; its notifyId serves as the call id, and the call is a video call (type 2).
     */
    public static MoLiaoRecommendCallOrderReceivedEvent fromNotify(MoLiaoMQTTRecommendCallOrderReceivedNotify notify) {
        MoLiaoMQTTRecommendCallOrderReceivedNotify.MoLiaoMQTTRecommendCallOrderReceivedData data = notify.getData();
        return new MoLiaoRecommendCallOrderReceivedEvent(data.getNotifyId(), data.getEndTime(), data.getUser(), data.getFrom(), data.getCountdown());
    }
}
