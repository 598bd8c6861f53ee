package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.MoLiaoIMMomentBaseInfo;

/**
 * Notification MoLiaoIMLikeMomentNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoIMLikeMomentNotify extends BaseNotify<MoLiaoIMLikeMomentNotify.MoLiaoIMLikeMomentData> {
    public static class MoLiaoIMLikeMomentData {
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
