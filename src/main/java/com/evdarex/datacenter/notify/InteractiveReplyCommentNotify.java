package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification InteractiveReplyCommentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class InteractiveReplyCommentNotify extends BaseNotify<InteractiveReplyCommentNotify.InteractiveReplyCommentData> {
    public static class InteractiveReplyCommentData {
        private TUser user;
        private long contentId;
        private long replyId;
        private long commentId;

        public TUser getUser() {
            return user;
        }

        public long getContentId() {
            return contentId;
        }

        public long getReplyId() {
            return replyId;
        }

        public long getCommentId() {
            return commentId;
        }
    }
}
