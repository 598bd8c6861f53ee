package com.evdarex.datacenter.notify;

import java.util.List;

/**
 * Notification EggRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class EggRewardNotify extends BaseNotify<EggRewardNotify.EggRewardData> {
    public static class EggRewardData {
        private List<Reward> rewards;
        private String user;
        private String room;
        private String priority;

        public List<Reward> getRewards() {
            return rewards;
        }

        public String getUser() {
            return user;
        }

        public String getRoom() {
            return room;
        }

        public String getPriority() {
            return priority;
        }

        public static class Reward {
            private long id;
            private int amount;

            public long getId() {
                return id;
            }

            public int getAmount() {
                return amount;
            }
        }
    }
}
