package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallConsumerNotEnoughMoneyNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallConsumerNotEnoughMoneyNotify extends BaseNotify<MoLiaoCallConsumerNotEnoughMoneyNotify.MoLiaoCallConsumerNotEnoughMoneyData> {
    public static class MoLiaoCallConsumerNotEnoughMoneyData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
