/*
 * Describes one family as the family list returns it. ListBean itself has no fields, and only the
 * nested FamilyBean carries data. That entry has a setter for every field, so code can build or
 * update an entry as well as read one parsed from JSON.
 */
package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

/**
 * Data of the server's business.moliao.im.family API; the field names are the JSON names.
 */
public class ListBean {
    /**
     * This is separate from BaseInfoBean.FamilyBean in the same package, which has only id, name
     * and portrait and no setters.
     */
    public static class FamilyBean {
        private long id;
        private String name;
        private String portrait;
        private String desc;
        private int exp;
        /**
         * memberNum and maxMemberNum are independent ints, and nothing here checks that memberNum
         * stays within maxMemberNum.
         */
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

        /**
         * The setters store any value without checks, so an id of 0 or a null name is kept as
         * given.
         */
        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public void setMaxMemberNum(int maxMemberNum) {
            this.maxMemberNum = maxMemberNum;
        }

        public void setMemberNum(int memberNum) {
            this.memberNum = memberNum;
        }
    }
}
