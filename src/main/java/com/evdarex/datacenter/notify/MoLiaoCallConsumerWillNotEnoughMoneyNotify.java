package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoCallConsumerWillNotEnoughMoneyNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoCallConsumerWillNotEnoughMoneyNotify extends BaseNotify<MoLiaoCallConsumerWillNotEnoughMoneyNotify.MoLiaoCallConsumerWillNotEnoughMoneyData> {
    public static class MoLiaoCallConsumerWillNotEnoughMoneyData {
        private long callId;

        public long getCallId() {
            return callId;
        }
    }
}
