package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification InteractiveLikeMomentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class InteractiveLikeMomentNotify extends BaseNotify<InteractiveLikeMomentNotify.InteractiveLikeMomentData> {
    public static class InteractiveLikeMomentData {
        private TUser user;
        private long contentId;

        public TUser getUser() {
            return user;
        }

        public long getContentId() {
            return contentId;
        }
    }
}
