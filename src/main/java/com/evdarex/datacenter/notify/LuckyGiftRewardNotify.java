/*
 * Carries a lucky-gift reward push with the same shape as the pond reward payload, except that an
 * int lottery takes the place of diamond.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

import com.evdarex.datacenter.db.entity.TUser;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification LuckyGiftRewardNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class LuckyGiftRewardNotify extends BaseNotify<LuckyGiftRewardNotify.LuckyGiftRewardData> {
    /**
     * No setters exist, so unfilled fields keep Java defaults; priority is a long while lottery is
     * an int, so a lottery value above 2147483647 cannot be held here.
     */
    public static class LuckyGiftRewardData {
        private GiftBaseInfo gift;
        private TUser user;
        private LantaRenBaseInfo room;
        private int lottery;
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

        public int getLottery() {
            return lottery;
        }

        public long getPriority() {
            return priority;
        }
    }
}
