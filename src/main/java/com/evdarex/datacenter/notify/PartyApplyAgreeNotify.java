package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * Notification PartyApplyAgreeNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class PartyApplyAgreeNotify extends BaseNotify<PartyApplyAgreeNotify.PartyApplyAgreeData> {
    public static class PartyApplyAgreeData {
        private GiftBaseInfo gift;
        private PartyBean party;
        private int coin;

        public GiftBaseInfo getGift() {
            return gift;
        }

        public PartyBean getParty() {
            return party;
        }

        public int getCoin() {
            return coin;
        }

        public static class PartyBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
