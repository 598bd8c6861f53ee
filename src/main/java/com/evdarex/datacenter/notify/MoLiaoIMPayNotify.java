package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoIMPayNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMPayNotify extends BaseNotify<MoLiaoIMPayNotify.MoLiaoIMPayData> {
    public static class MoLiaoIMPayData {
        private int price;

        public int getPrice() {
            return price;
        }
    }
}
