package com.evdarex.sliao.notification;

import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;

/**
 * A recommended video call addressed to a user, as a local notification carries it (JSON under the
 * "data" extra), kept until the app is ready to handle it.
 */
public class RecommendVideoCallNotificationData {
    /**
     * The user the notification is for.
     */
    public long userId;
    public MoLiaoMQTTRecommendVideoCallNotify.Data order;

    public long getUserId() {
        return userId;
    }

    public MoLiaoMQTTRecommendVideoCallNotify.Data getOrder() {
        return order;
    }
}
