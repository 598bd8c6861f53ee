package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification InteractiveCommentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class InteractiveCommentNotify extends BaseNotify<InteractiveCommentNotify.InteractiveCommentData> {
    public static class InteractiveCommentData {
        private TUser user;
        private long contentId;
        private long commentId;

        public TUser getUser() {
            return user;
        }

        public long getContentId() {
            return contentId;
        }

        public long getCommentId() {
            return commentId;
        }
    }
}
