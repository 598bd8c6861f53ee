package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.DressBaseInfo;

/**
 * Notification MessageTextNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MessageTextNotify extends BaseNotify<MessageTextNotify.MessageTextData> {
    public static class MessageTextData {
        private TUser sender;
        private String content;
        private DressBaseInfo[] dresses;

        public TUser getSender() {
            return sender;
        }

        public String getContent() {
            return content;
        }

        public DressBaseInfo[] getDresses() {
            return dresses;
        }
    }
}
