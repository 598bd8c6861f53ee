package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Notification MoLiaoVisitNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoVisitNotify extends BaseNotify<MoLiaoVisitNotify.MoLiaoVisitData> {
    public static class MoLiaoVisitData {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }
}
