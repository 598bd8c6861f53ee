package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

/**
 * Data of the server's business.moliao.im.family API; the field names are the JSON names.
 */
public class ListBean {
    public static class FamilyBean {
        private long id;
        private String name;
        private String portrait;
        private String desc;
        private int exp;
        private int maxMemberNum;
        private int memberNum;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getDesc() {
            return desc;
        }

        public int getExp() {
            return exp;
        }

        public int getMaxMemberNum() {
            return maxMemberNum;
        }

        public int getMemberNum() {
            return memberNum;
        }
    }
}
