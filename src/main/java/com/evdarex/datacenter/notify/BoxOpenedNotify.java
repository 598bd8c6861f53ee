package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification BoxOpenedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class BoxOpenedNotify extends BaseNotify<BoxOpenedNotify.BoxOpenedData> {
    public static class BoxOpenedData {
        private GiftBaseInfo gift;
        private boolean isWin;
        private TUser user;
        private int num;

        public GiftBaseInfo getGift() {
            return gift;
        }

        public boolean getIsWin() {
            return isWin;
        }

        public TUser getUser() {
            return user;
        }

        public int getNum() {
            return num;
        }
    }
}
