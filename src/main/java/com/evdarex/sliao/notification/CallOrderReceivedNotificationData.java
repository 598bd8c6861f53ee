package com.evdarex.sliao.notification;

import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;

/**
 * A call order addressed to a user, as a local notification carries it (JSON under the "data"
 * extra), kept until the app is ready to handle it.
 */
public class CallOrderReceivedNotificationData {
    /**
     * The user the notification is for.
     */
    public long userId;
    public MoLiaoCallOrderReceivedEvent order;

    public long getUserId() {
        return userId;
    }

    public MoLiaoCallOrderReceivedEvent getOrder() {
        return order;
    }
}
