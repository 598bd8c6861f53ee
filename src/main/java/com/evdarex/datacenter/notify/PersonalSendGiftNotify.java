package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification PersonalSendGiftNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class PersonalSendGiftNotify extends BaseNotify<PersonalSendGiftNotify.PersonalSendGiftData> {
    public static class PersonalSendGiftData {
        private GiftBaseInfo gift;
        private int amount;

        public GiftBaseInfo getGift() {
            return gift;
        }

        public int getAmount() {
            return amount;
        }
    }
}
