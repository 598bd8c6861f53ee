package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification RoomGiftSentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field:
 * the gift, user, room, count and priority of a game box notice, plus sender and receiver.
 */
public class RoomGiftSentNotify extends BaseNotify<RoomGiftSentNotify.Data> {
    public static class Data extends GameBoxCreatedNotify.GameBoxCreatedData {
        private TUser sender;
        private ReceiverBean receiver;

        public TUser getSender() {
            return sender;
        }

        public ReceiverBean getReceiver() {
            return receiver;
        }

        public static class ReceiverBean {
            private long userId;

            public long getUserId() {
                return userId;
            }
        }
    }
}
