package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTInvitationRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTInvitationRewardNotify extends BaseNotify<MoLiaoMQTTInvitationRewardNotify.MoLiaoMQTTInvitationRewardData> {
    public static class MoLiaoMQTTInvitationRewardData {
        private int amount;

        public int getAmount() {
            return amount;
        }
    }
}
