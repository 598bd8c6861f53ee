package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.DressBaseInfo;

/**
 * Notification MessageExpressNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MessageExpressNotify extends BaseNotify<MessageExpressNotify.MessageExpressData> {
    public static class MessageExpressData {
        private TUser sender;
        private int type;
        private DressBaseInfo[] dresses;

        public TUser getSender() {
            return sender;
        }

        public int getType() {
            return type;
        }

        public DressBaseInfo[] getDresses() {
            return dresses;
        }
    }
}
