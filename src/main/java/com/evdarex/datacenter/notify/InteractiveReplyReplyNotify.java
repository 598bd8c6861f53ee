package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification InteractiveReplyReplyNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class InteractiveReplyReplyNotify extends BaseNotify<InteractiveReplyReplyNotify.InteractiveReplyReplyData> {
    public static class InteractiveReplyReplyData {
        private TUser user;
        private long contentId;
        private long replyId;
        private long srcReplyId;

        public TUser getUser() {
            return user;
        }

        public long getContentId() {
            return contentId;
        }

        public long getReplyId() {
            return replyId;
        }

        public long getSrcReplyId() {
            return srcReplyId;
        }
    }
}
