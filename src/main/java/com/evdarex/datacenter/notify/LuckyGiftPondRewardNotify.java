/*
 * Carries a lucky-gift pond reward push: gift, user, room, a diamond count and a priority, each
 * readable through a getter and none writable.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

import com.evdarex.datacenter.db.entity.TUser;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification LuckyGiftPondRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class LuckyGiftPondRewardNotify extends BaseNotify<LuckyGiftPondRewardNotify.LuckyGiftPondRewardData> {
    /**
     * Nothing here assigns a field, so any value not filled in from outside stays at its Java
     * default: null for gift, user and room, and 0 for diamond and priority.
     */
    public static class LuckyGiftPondRewardData {
        private GiftBaseInfo gift;
        private TUser user;
        private LantaRenBaseInfo room;
        private int diamond;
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

        public int getDiamond() {
            return diamond;
        }

        public long getPriority() {
            return priority;
        }
    }
}
