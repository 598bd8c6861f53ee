package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.MoLiaoIMMomentBaseInfo;

/**
 * Notification MoLiaoIMCommentMomentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMCommentMomentNotify extends BaseNotify<MoLiaoIMCommentMomentNotify.MoLiaoIMCommentMomentData> {
    public static class MoLiaoIMCommentMomentData {
        private TUser from;
        private MoLiaoIMMomentBaseInfo content;

        public TUser getFrom() {
            return from;
        }

        public MoLiaoIMMomentBaseInfo getContent() {
            return content;
        }
    }
}
