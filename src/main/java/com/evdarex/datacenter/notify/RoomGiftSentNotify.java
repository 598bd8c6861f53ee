package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.LantaRenBaseInfo;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification RoomGiftSentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomGiftSentNotify extends BaseNotify<RoomGiftSentNotify.Data> {
    public static class Data {
        private GiftBaseInfo gift;
        private TUser user;
        private LantaRenBaseInfo room;
        private int num;
        private long priority;
        private TUser sender;
        private ReceiverBean receiver;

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

        public TUser getSender() {
            return sender;
        }

        public ReceiverBean getReceiver() {
            return receiver;
        }

        public static class ReceiverBean {
            private boolean userId;

            public boolean getUserId() {
                return userId;
            }
        }
    }

    public static class RoomGiftSentData {
        private GiftBaseInfo gift;
        private TUser user;
        private LantaRenBaseInfo room;
        private int num;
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
