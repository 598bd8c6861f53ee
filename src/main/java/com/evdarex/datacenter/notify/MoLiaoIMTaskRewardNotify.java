package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMTaskRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMTaskRewardNotify extends BaseNotify<MoLiaoIMTaskRewardNotify.MoLiaoIMTaskRewardData> {
    public static class MoLiaoIMTaskRewardData {
        private long reward;
        private boolean realPersonTaskCompleted;
        private boolean noviceTaskCompleted;

        public long getReward() {
            return reward;
        }

        public boolean isRealPersonTaskCompleted() {
            return realPersonTaskCompleted;
        }

        public boolean isNoviceTaskCompleted() {
            return noviceTaskCompleted;
        }
    }
}
