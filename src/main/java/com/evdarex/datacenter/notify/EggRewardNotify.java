/*
 * Push payload for egg rewards, carried in the data field of the BaseNotify envelope: a list of
 * rewards, each an id with an amount, plus a user, a room and a priority.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * Notification EggRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class EggRewardNotify extends BaseNotify<EggRewardNotify.EggRewardData> {
    public static class EggRewardData {
        private List<Reward> rewards;
        private TUser user;
        private LantaRenBaseInfo room;
        /**
         * A long, and this class gives it no ordering rule.
         */
        private long priority;

        public List<Reward> getRewards() {
            return rewards;
        }

        public TUser getUser() {
            return user;
        }

        public LantaRenBaseInfo getRoom() {
            return room;
        }

        public long getPriority() {
            return priority;
        }

        /**
         * Pairs an id with an int amount, where GameBoxCreatedNotify uses GiftBaseInfo for its
         * gift.
         */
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
