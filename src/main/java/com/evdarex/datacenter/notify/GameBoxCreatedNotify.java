/*
 * Push payload for a created game box, carried in BaseNotify's data field next to its type and
 * time: a gift, a user, a room, a count and a priority.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

import com.evdarex.datacenter.db.entity.TUser;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification GameBoxCreatedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class GameBoxCreatedNotify extends BaseNotify<GameBoxCreatedNotify.GameBoxCreatedData> {
    public static class GameBoxCreatedData {
        private GiftBaseInfo gift;
        private TUser user;
        private LantaRenBaseInfo room;
        /**
         * Kept beside gift rather than inside it, so the gift and its count are read separately.
         */
        private int num;
        /**
         * A long, as in EggRewardNotify; no ordering rule is set here.
         */
        private long priority;

        public GiftBaseInfo getGift() {
            return gift;
        }

        public TUser getUser() {
            return user;
        }

        public LantaRenBaseInfo getRoom() {
            return room;
        }

        public int getNum() {
            return num;
        }

        public long getPriority() {
            return priority;
        }
    }
}
