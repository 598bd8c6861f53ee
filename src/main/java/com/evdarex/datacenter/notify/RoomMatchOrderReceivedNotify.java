package com.evdarex.datacenter.notify;

/**
 * Notification RoomMatchOrderReceivedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class RoomMatchOrderReceivedNotify extends BaseNotify<RoomMatchOrderReceivedNotify.RoomMatchOrderReceivedData> {
    public static class RoomMatchOrderReceivedData {
        private long orderId;
        private long endTime;

        public long getOrderId() {
            return orderId;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
